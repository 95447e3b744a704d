/*
 * Exposes a public subclass of VideoAdLoader, built from a Context, whose VAST-flag, skippable and
 * ad-listener members pass straight through to the superclass.
 */
package ads.video;

import android.content.Context;

/**
 * Each override only delegates to VideoAdLoader.
 */
public class AdRequestHelper extends VideoAdLoader
{
    public AdRequestHelper(Context context)
    {
        super(context);
    }

    @Override
    public void setVastFlag(boolean flag)
    {
        super.setVastFlag(flag);
    }

    @Override
    public boolean isSkippable() {
        return super.isSkippable();
    }

    @Override
    public void setSkippable(boolean isSkippable) {
        super.setSkippable(isSkippable);
    }

    public void setAdListener(AdListener adListener) {
        super.setAdListener(adListener);
    }
}
