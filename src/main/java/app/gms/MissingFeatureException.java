package app.gms;

public final class MissingFeatureException extends UnsupportedOperationException {
  private final com.google.android.gms.common.Feature feature;

  /**
   * Creates exception for the given feature
   * @param feature  missing feature
   */
  public MissingFeatureException(com.google.android.gms.common.Feature feature) {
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
