/*
 * Realm-persisted form of a ROM entry, keyed by its path; RomEntity converts to it for saving and
 * is rebuilt from it after loading. An absent date is stored as a null millisecond count.
 * RomEntity.fromRealm reads only the path, enabled flag and date, and recomputes the name from the
 * path instead of reading the stored one.
 */
package brinotix.com.cast.romcache;

import io.realm.RealmObject;
import io.realm.brinotix_com_cast_romcache_RealmRomEntityRealmProxyInterface;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import brinotix.com.cast.optional.Optional;

public class RealmRomEntity extends RealmObject implements brinotix_com_cast_romcache_RealmRomEntityRealmProxyInterface {
  private String name;
  /**
   * As primary key, a second insertOrUpdate with the same path replaces the stored row instead of
   * adding another.
   */
  @PrimaryKey
  private String path;
  private String extra;
  private boolean enabled;
  /**
   * Boxed so that null can mean no date.
   */
  private Long dateMillis;

  /**
   * Realm instantiates model objects through this public no-argument constructor.
   */
  public RealmRomEntity() {
  }

  Optional<Date> toOptionalDate() {
    return realmGet$dateMillis() == null ? Optional.<Date>absent() : Optional.ofNullable(new Date(realmGet$dateMillis()));
  }

  String getPath() {
    return realmGet$path();
  }
  boolean isEnabled() {
    return realmGet$enabled();
  }
  RomEntity toRomEntity() {
    return RomEntity.fromRealm(this);
  }

  RealmRomEntity(String name, String path, boolean enabled, Optional<Date> date) {
    realmSet$name(name);
    realmSet$path(path);
    realmSet$enabled(enabled);
    realmSet$dateMillis(date.isPresent() ? Long.valueOf(date.get().getTime()) : null);
  }

  @Override public void realmSet$name(String value) {
    this.name = value;
  }

  @Override public boolean realmGet$enabled() {
    return enabled;
  }

  @Override public void realmSet$enabled(boolean value) {
    this.enabled = value;
  }

  @Override public void realmSet$extra(String value) {
    this.extra = value;
  }

  @Override public String realmGet$name() {
    return name;
  }

  @Override public String realmGet$extra() {
    return extra;
  }

  @Override public String realmGet$path() {
    return path;
  }

  @Override public void realmSet$dateMillis(Long value) {
    this.dateMillis = value;
  }

  @Override public Long realmGet$dateMillis() {
    return dateMillis;
  }

  @Override public void realmSet$path(String value) {
    this.path = value;
  }
}
