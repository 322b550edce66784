/*
 * Minimal Optional with two package-private subclasses chosen by the factories. of rejects null
 * with IllegalArgumentException, ofNullable maps null to absent, and absent creates a new empty
 * instance on each call.
 */
package brinotix.com.cast.optional;

public abstract class Optional<T> {

  public static <T> Optional<T> absent() {
    return new EmptyOptional<>();
  }

  public static <T> Optional<T> ofNullable(T value) {
    return value == null ? absent() : of(value);
  }

  public static <T> Optional<T> of(T value) {
    if (value == null) {
      throw new IllegalArgumentException("Pass NOT NULL reference.");
    }
    return new PresentOptional<>(value);
  }

  public final boolean isAbsent() {
    return !isPresent();
  }

  public abstract T get() ;

  public abstract boolean isPresent();

  public abstract T orElse(T defaultValue);

  public abstract <E> Optional<E> castTo(Class<E> clazz);

}
