/*
 * In-memory ROM entry identified solely by its file path, with an enabled flag and an optional
 * date that can change later. Its display name is derived once from the path at construction. It
 * converts to RealmRomEntity for storage and is rebuilt from one after loading.
 */
package brinotix.com.cast.romcache;

import java.io.File;
import java.util.Date;

import org.apache.commons.io.FilenameUtils;

import brinotix.com.cast.optional.Optional;
import brinotix.com.cast.util.StringUtils;

public final class RomEntity {
  private final String path;
  private final String name;
  private Optional<Date> date;
  private boolean enabled;

  public RomEntity(File file) {
    this(file.getPath());
  }

  public RomEntity(String path) {
    this(path, false, Optional.<Date>absent());
  }

  private RomEntity(String path, boolean enabled, Optional<Date> date) {
    this.path = path;
    this.enabled = enabled;
    this.date = date;
    this.name = computeName();
  }

  static RomEntity fromRealm(RealmRomEntity realmRomEntity) {
    return new RomEntity(
        realmRomEntity.getPath(),
        realmRomEntity.isEnabled(),
        realmRomEntity.toOptionalDate());
  }

  public Optional<Date> getDate() {
    return date;
  }

  /**
   * Takes the text after the last file separator and drops its extension, e.g. "/roms/Zelda.nes"
   * with "/" gives "Zelda"; a path with no separator, or one ending in a separator, gives "".
   */
  public String computeName() {
    return StringUtils.nullToEmpty(FilenameUtils.removeExtension(StringUtils.substringAfterLast(path, PathConstants.SEPARATOR)));
  }

  public String getPath() {
    return path;
  }

  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }
    // Equality and hashCode use only the path, so entries that differ just in date or enabled
    // status count as equal.
    if (object == null || !(object instanceof RomEntity)) {
      return false;
    }
    RomEntity entity = (RomEntity) object;
    return path.equals(entity.path);
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  RealmRomEntity toRealm() {
    return new RealmRomEntity(name, path, enabled, date);
  }

  public void setDate(Date date) {
    this.date = Optional.ofNullable(date);
  }

  @Override
  public int hashCode() {
    return path.hashCode();
  }

  @Override
  public String toString() {
    return "RomEntity{" +
        "path=" + path +
        "}";
  }
}
