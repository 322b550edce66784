/*
 * Holds the platform file separator used to split ROM paths into names.
 */
package brinotix.com.cast.romcache;

import java.io.File;

final class PathConstants {
  static final String SEPARATOR = File.separator;
}
