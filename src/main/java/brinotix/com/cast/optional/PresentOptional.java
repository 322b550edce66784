/*
 * Holds a non-null value: get and orElse always return it, and castTo keeps it only when it is an
 * instance of the requested class.
 */
package brinotix.com.cast.optional;

final class PresentOptional<T> extends Optional<T> {

  private final T value;

  PresentOptional(T value) {
    this.value = value;
  }

  @Override
  public T get() {
    return value;
  }

  @Override
  public T orElse(T defaultValue) {
    return value;
  }

  @Override
  public <E> Optional<E> castTo(Class<E> clazz) {
    return clazz.isInstance(value) ? Optional.ofNullable(clazz.cast(value)) : Optional.absent();
  }

  @Override
  public boolean isPresent() {
    return true;
  }

}
