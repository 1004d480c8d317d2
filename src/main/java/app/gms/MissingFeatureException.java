package app.gms;

public final class MissingFeatureException extends UnsupportedOperationException {
  private final n1.d_2 feature;

  /**
   * Creates exception for the given feature
   * @param feature  missing feature
   */
  public MissingFeatureException(n1.d_2 feature) {
    this.feature = feature;
  }

  /**
   * Built on each call from the feature's string form, so it follows the feature's toString.
   */
  @Override
  public String getMessage() {
    return "Missing " + feature;
  }
}
