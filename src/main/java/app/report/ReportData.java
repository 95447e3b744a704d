/*
 * Holds a crash or debug report that is filled in through the nested ReportBuilder. Callers chain
 * setters on the builder and then call buildCrash or buildDebug. Either method stamps the report
 * type and copies every builder field into a new ReportData. The report id is drawn once when the
 * builder is created, so several reports built from one builder share that id. The built record
 * exposes getters only, except for its timestamp.
 */
package app.report;

import java.util.UUID;

public class ReportData {

    private String appId;

    private String reportId;

    private long timestamp;

    private String reportType;

    private String deviceModel;

    private String message;


    private String osVersion;

    private String threadName;

    private String processName;

    private String className;

    private String errorType;

    private String userId;

    private String locale;

    private String extra;

    /**
     * Reads the builder's private fields directly, which Java allows from the enclosing class.
     * Each field is copied at this moment, so later setter calls on the builder do not change this
     * report.
     */
    public ReportData(ReportBuilder crashBuilder) {

        this.appId = crashBuilder.appId;
        this.reportId = crashBuilder.reportId;
        this.timestamp = crashBuilder.timestamp;
        this.reportType = crashBuilder.reportType;


        this.deviceModel = crashBuilder.deviceModel;
        this.message = crashBuilder.message;

        this.osVersion = crashBuilder.osVersion;
        this.threadName = crashBuilder.threadName;
        this.processName = crashBuilder.processName;
        this.className = crashBuilder.className;
        this.errorType = crashBuilder.errorType;

        this.userId = crashBuilder.userId;
        this.locale = crashBuilder.locale;
        this.extra = crashBuilder.extra;

    }

    public String getMessage() {
        return message;
    }


    public String getErrorType() {
        return errorType;
    }

    public String getClassName() {
        return className;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getReportId() {
        return reportId;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getReportType() {
        return reportType;
    }

    public String getUserId() {
        return userId;
    }

    public String getLocale() {
        return locale;
    }

    public String getAppId() {
        return appId;
    }

    public String getProcessName() {
        return processName;
    }

    public String getExtra() {
        return extra;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The only mutator on a built report. The builder has no timestamp setter, so a report starts
     * at 0 until this is called.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * Fluent builder whose setters each return this so calls can be chained. It may be reused, but
     * every build keeps the same reportId.
     */
    public static class ReportBuilder {


        private String appId;

        private long timestamp;

        private String reportType;

        private String deviceModel;

        private String message;

        private String osVersion;

        private String threadName;

        private String processName;

        private String className;

        private String errorType;

        private String userId;

        private String locale;

        private String extra;



        /**
         * A random UUID generated once per builder instance, not once per build call.
         */
        private String reportId = UUID.randomUUID().toString();


        public ReportBuilder() {

        }


        /**
         * Overwrites any type set earlier, so a report built here is always "crash", whatever
         * setReportType received.
         */
        public ReportData buildCrash() {
           this.setReportType("crash");
            return new ReportData(this);
        }

        /**
         * Likewise forces the type to "debug" before copying.
         */
        public ReportData buildDebug() {
            this.setReportType("debug");
            return new ReportData(this);
        }

        public ReportBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public ReportBuilder setErrorType(String errorType) {
            this.errorType = errorType;
            return this;
        }

        public ReportBuilder setClassName(String className) {
            this.className = className;
            return this;
        }

        public ReportBuilder setDeviceModel(String deviceModel) {
            this.deviceModel = deviceModel;
            return this;
        }

        public ReportBuilder setOsVersion(String osVersion) {
            this.osVersion = osVersion;
            return this;
        }

        public ReportBuilder setThreadName(String threadName) {
            this.threadName = threadName;
            return this;
        }

        /**
         * Has no lasting effect on built reports, because both build methods overwrite the type
         * just before copying.
         */
        public ReportBuilder setReportType(String reportType) {
            this.reportType = reportType;
            return this;
        }

        public ReportBuilder setProcessName(String processName) {
            this.processName = processName;
            return this;
        }


        public ReportBuilder setExtra(String extra) {
            this.extra = extra;
            return this;
        }


    }
}
