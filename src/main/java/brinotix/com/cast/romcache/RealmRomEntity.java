package brinotix.com.cast.romcache;

import io.realm.RealmObject;
import io.realm.w;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import brinotix.com.cast.optional.Optional;

/**
 * Stored form of RomEntity. A null dateMillis means there is no date.
 */
public class RealmRomEntity extends RealmObject implements w {
  private String name;
  @PrimaryKey
  private String path;
  private String extra;
  private boolean enabled;
  private Long dateMillis;

  /**
   * Realm model classes need a public no-argument constructor.
   */
  public RealmRomEntity() {
  }

  Optional<Date> toOptionalDate() {
    // Null maps to absent; 1000 maps to a Date 1000 ms after the epoch.
    return k() == null ? Optional.<Date>absent() : Optional.ofNullable(new Date(k()));
  }

  String getPath() {
    return i();
  }
  boolean isEnabled() {
    return b();
  }
  RomEntity toRomEntity() {
    return RomEntity.fromRealm(this);
  }

  RealmRomEntity(String name, String path, boolean enabled, Optional<Date> date) {
    // Fields are set through the accessor methods, the same way the getters here read through
    // them.
    a(name);
    setPath(path);
    d(enabled);
    // An absent date is stored as null; a present one as its epoch milliseconds.
    j(date.isPresent() ? Long.valueOf(date.get().getTime()) : null);
  }

  @Override public void a(String realmGet$name) {
    this.name = realmGet$name;
  }

  @Override public boolean b() {
    return enabled;
  }

  @Override public void d(boolean realmGet$enabled) {
    this.enabled = realmGet$enabled;
  }

  @Override public void f(String realmGet$extra) {
    this.extra = realmGet$extra;
  }

  @Override public String g() {
    return name;
  }

  @Override public String h() {
    return extra;
  }

  @Override public String i() {
    return path;
  }

  @Override public void j(Long realmGet$dateMillis) {
    this.dateMillis = realmGet$dateMillis;
  }

  @Override public Long k() {
    return dateMillis;
  }

  public void setPath(String realmGet$path) {
    this.path = realmGet$path;
  }
}
