/*
 * Absent Optional: get throws IllegalStateException, orElse returns the default, and castTo always
 * yields another absent instance.
 */
package brinotix.com.cast.optional;

final class EmptyOptional<T> extends Optional<T> {

  @Override
  public T get() {
    throw new IllegalStateException("Unwrapping absent optional.");
  }

  @Override
  public <E> Optional<E> castTo(Class<E> clazz) {
    return Optional.absent();
  }

  @Override
  public boolean isPresent() {
    return false;
  }

  @Override
  public T orElse(T defaultValue) {
    return defaultValue;
  }
}
