/*
 * Models an arc of angles in radians, built from a centre angle and a half-width, with a mutable
 * selected flag. The container view sets that flag from the current touch angle through
 * updateSelection. Equality and hashing use only the two bounds, so a sector stays a usable map
 * key whatever its selection.
 */
package brinotix.com.cast.ui.activity.control.dpad;

public final class AngularSector {

  /**
   * Both bounds are inclusive, and startAngle may be negative, for example -π/4 for a sector
   * centred on 0.
   */
  private final double startAngle;
  private final double endAngle;

  private boolean selected;

  private AngularSector(double startAngle, double endAngle) {
    this.startAngle = startAngle;
    this.endAngle = endAngle;
    this.selected = false;
  }

  private boolean isInRange(double angle) {
    return angle >= startAngle && angle <= endAngle;
  }

  /**
   * Spread is a half-width, so create(π/2, π/4) gives the range [π/4, 3π/4] with a span of π/2. A
   * spread of zero or less throws.
   */
  public static AngularSector create(double baseAngle, double spread) {

    if (baseAngle < 0.0 && baseAngle > Math.PI * 2.0) {
      throw new IllegalArgumentException(
          "baseAngle param has to be in range [0..2*Pi]"
      );
    } else if (spread <= 0.0) {
      throw new IllegalArgumentException(
          "deltaAngle param has to be strictly greater than 0"
      );
    }

    double startAngle = baseAngle - spread;
    double endAngle = baseAngle + spread;

    return new AngularSector(startAngle, endAngle);
  }

  void updateSelection(double angle) {
    setSelected(containsAngle(angle));
  }

  public double getCenterAngle() {
    return startAngle + (getSpan() / 2.0);
  }

  public double getSpan() {
    return endAngle - startAngle;
  }

  public boolean isSelected() {
    return selected;
  }

  @Override
  public boolean equals(Object o) {

    if (this == o) {
      return true;
    }

    if (o == null) {
      return false;
    }

    Class<?> classType = o.getClass();

    if (AngularSector.class != classType) {
      return false;
    }

    AngularSector other = (AngularSector) o;

    return !(Double.compare(other.startAngle, startAngle) != 0 || Double.compare(other.endAngle, endAngle) != 0);
  }

  // Also checks the angle shifted by a full turn, so sectors starting below 0 still match.
  public boolean containsAngle(double angle) {
    // Example: for the sector [-π/4, π/4] and the angle 1.9π, the direct check fails, but 1.9π -
    // 2π = -0.1π lies inside.
    return isInRange(angle) || isInRange(angle - (Math.PI * 2.0));
  }

  void setSelected(boolean selected) {
    this.selected = selected;
  }

  @Override
  public int hashCode() {
    long startAngleBits = Double.doubleToLongBits(startAngle);
    long endAngleBits = Double.doubleToLongBits(endAngle);
    // Folds each 64-bit pattern into an int the same way Double.hashCode does, which keeps the
    // hash consistent with the Double.compare checks in equals.
    int result = (int) (startAngleBits ^ (startAngleBits >>> 32));
    return 31 * result + (int) (endAngleBits ^ (endAngleBits >>> 32));
  }
}
