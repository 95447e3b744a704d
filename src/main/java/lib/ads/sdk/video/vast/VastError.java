/*
 * A BaseRecord subclass that adds no fields or methods.
 */
package lib.ads.sdk.video.vast;

import app.model.BaseRecord;

public class VastError extends BaseRecord {
}
