/*
 * Immutable amount paired with a TimeUnit, stored as given without conversion or validation;
 * ofSeconds is shorthand for the SECONDS unit.
 */
package brinotix.com.cast.time;

import java.util.concurrent.TimeUnit;

public final class Duration {

  private final long amount;
  private final TimeUnit unit;

  public Duration(
      long amount,
      TimeUnit unit) {
    this.amount = amount;
    this.unit = unit;
  }

  public static Duration ofSeconds(long seconds) {
    return new Duration(seconds, TimeUnit.SECONDS);
  }

  public TimeUnit getUnit() {
    return unit;
  }

  public long getAmount() {
    return amount;
  }

}
