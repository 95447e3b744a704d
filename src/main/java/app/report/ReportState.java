/*
 * Mutable holder for a report's prefix, label, tag, suffix, last-modified time and count. Its
 * plain accessors do no validation and derive no values.
 */
package app.report;

public class ReportState {

    private String prefix;

    /**
     * Report Label
     */
    private String label;

    /**
     * Report Tag
     */
    private String tag;

    private String suffix;

    /**
     * Last modified time
     */
    private long lastModified;

    /**
     * Total count
     */

    private int count;

    public String getPrefix() {
        return prefix;
    }

    public String getLabel() {
        return label;
    }

    public String getTag() {
        return tag;
    }

    public String getSuffix() {
        return suffix;
    }

    public long getLastModified() {
        return lastModified;
    }

    public int getCount() {
        return count;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    /**
     * Stores whatever long it is given; its unit is not fixed here.
     */
    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    /**
     * Accepts any int, including zero and negatives, without checks.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
