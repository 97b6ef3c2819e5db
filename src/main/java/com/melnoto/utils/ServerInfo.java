/*
 * Loads a properties file from the classpath once, in the static initializer, and exposes its
 * entries through static getters for product, company, contact and license details. Class loading
 * fails with IllegalStateException if the file is missing, unreadable or empty, so the getters can
 * rely on a filled Properties object. Integer license keys fall back to -1 when absent or not
 * numeric. The build time is parsed lazily with a per-thread date format whose pattern comes from
 * the properties, and the result is cached in a static field. The build number comes from a
 * version.txt file on disk rather than from the properties.
 */
package com.melnoto.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.apache.log4j.Logger;

public class ServerInfo {

    private static final Logger LOG = Logger.getLogger("profiler");
    private static final Properties properties;
    /**
     * Holds one SimpleDateFormat per thread because SimpleDateFormat is not thread-safe. Each
     * thread's pattern is read from product.build.time.format on its first get().
     */
    private static final ThreadLocal<DateFormat> DATETIMESTAMP_PARSER;

    /**
     * Zero means not yet parsed. The field is unsynchronized, so concurrent first calls may each
     * parse and store the same value.
     */
    private static long _buildTimeInMillis = 0;

    static {
        properties = new Properties();
        try {
            final String path = "com/melnoto/utils/ServerInfo.properties";

            final InputStream is = ServerInfo.class.getClassLoader().getResourceAsStream(path);

            if (is == null) {
                // The catch below wraps this exception, so a missing resource surfaces as an
                // IllegalStateException thrown from class initialization.
                throw (new IOException("Could not find " + path + " on classpath "));
            } else {
                try {
                    properties.load(is);
                } finally {
                    // Closing in finally releases the stream even when load throws on malformed
                    // input.
                    is.close();
                }
            }
            // This check sits inside the try, so its exception is also wrapped by the catch below.
            if (properties.isEmpty()) {
                throw (new IllegalStateException("Product properties file cannot be empty"));
            }
        } catch (final Exception e) {
            throw (new IllegalStateException("Exception occurred loading product properties file", e));
        }
        // Created after the properties are loaded because initialValue reads the format property.
        // initialValue runs lazily, on the first get() in each thread.
        DATETIMESTAMP_PARSER = new ThreadLocal<DateFormat>() {
            @Override
            protected DateFormat initialValue() {
                return new SimpleDateFormat(getProductBuildTimeFormat(), Locale.US);
            }
        };
    }

    public static String getCompanyShortName() {
        return properties.getProperty("company.short.name");
    }

    public static String getCompanyLongName() {
        return properties.getProperty("company.long.name");
    }

    public static String getVendorName() {
        return properties.getProperty("vendor.name");
    }

    public static String getProductName() {
        return properties.getProperty("product.name");
    }

    public static String getProductVersion() {
        return properties.getProperty("product.version");
    }

    /**
     * Returns -1 in two cases: the key is missing, which is logged, or its value is not an
     * integer, which is not logged. For example, "3" gives 3 and "v3" gives -1.
     */
    public static int getLicenseTemplateVersion() {
        String licenseTemplateVersion = properties.getProperty("license.template.version");
        if (licenseTemplateVersion == null) {
            LOG.error("Failed to load property license.template.version from project properties");
            return -1;
        }

        int version;
        try {
            version = Integer.valueOf(licenseTemplateVersion);
        } catch (NumberFormatException exception) {
            version = -1;
        }
        return version;
    }

    /**
     * Follows the same -1 rules as the primary template version, applied to the backup key.
     */
    public static int getBackupLicenseTemplateVersion() {
        String backupLicenseTemplateVersion = properties.getProperty("backup.license.template.version");
        if (backupLicenseTemplateVersion == null) {
            LOG.error("Failed to load property backup.license.template.version from project properties");
            return -1;
        }

        int version;
        try {
            version = Integer.valueOf(backupLicenseTemplateVersion);
        } catch (NumberFormatException exception) {
            version = -1;
        }
        return version;
    }

    public static String getProductBuildTime() {
        return properties.getProperty("product.build.time");
    }

    public static String getProductBuildTimeFormat() {
        return properties.getProperty("product.build.time.format");
    }

    /**
     * Parses once and caches the result. On ParseException it logs the value, pattern and locale,
     * then rethrows, leaving the cache at 0 so the next call tries again.
     */
    public static long getProductBuildTimeInMillis() throws ParseException {
        if (_buildTimeInMillis == 0) {
            try {
                _buildTimeInMillis = DATETIMESTAMP_PARSER.get()
                        .parse(getProductBuildTime())
                        .getTime();
            } catch (final ParseException parseException) {
                LOG.warn("Failed to parse \"" + getProductBuildTime()
                        + "\" with parse format \""
                        + getProductBuildTimeFormat()
                        + "\" and locale Locale.US");
                LOG.warn(parseException.getMessage());
                throw (parseException);
            }
        }
        return _buildTimeInMillis;
    }

    /**
     * Keeps the text up to the second dot. For "5.2.1", major is 1 and minor is 3, giving "5.2".
     * For "5.2" or "5", no second dot is found (minor is -1), so the whole string is returned.
     */
    public static String getProductMajorVersion() {
        final int major = getProductVersion().indexOf(".");
        final int minor = getProductVersion().indexOf(".", major + 1);
        return (minor < 0 ? getProductVersion() : getProductVersion().substring(0, minor));
    }

    public static String getDnsPollerUrl() {
        return properties.getProperty("dnspoller.url");
    }

    public static String getSupportUrl() {
        return properties.getProperty("support.url");
    }

    public static String getLicenseEmail() {
        return properties.getProperty("license.email");
    }

    public static String getSupportEmail() {
        return properties.getProperty("support.email");
    }

    /**
     * Splits on commas without trimming, so "a, b" yields "a" and " b". String.split drops
     * trailing empty entries.
     */
    public static String[] getStartUpScreens() {
        return properties.getProperty("startup.screens").split(",");
    }

    public static String getEvaluationUrl() {
        return properties.getProperty("evaluation.url");
    }

    public static String getCompanyPhoneNumber() {
        return properties.getProperty("company.phone.number");
    }

    public static String getContactEmail() {
        return properties.getProperty("contact.email");
    }

    /**
     * Returns the first line of version.txt. The result is "" when the file does not exist or
     * reading throws (the error is logged), and null when the file is empty. Under Tomcat, the
     * file is looked up directly in catalina.home.
     */
    public static String getBuildNumber() {
        String buildNumber = "";
        try {
            File versionFile = null;
            String catalinaHome = System.getProperty("catalina.home");
            if (catalinaHome != null) {
                versionFile = new File(catalinaHome, "version.txt");
            } else {
                // outside Tomcat, version.txt sits three levels above the working directory
                // (in the root when the working directory is not that deep)
                File binDir = new File(System.getProperty("user.dir"));
                // For example, a working directory of /opt/app/x/bin resolves to /opt/version.txt.
                versionFile = binDir.toPath().resolve("../../../version.txt").normalize().toFile();
            }
            if (versionFile.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(versionFile));
                buildNumber = br.readLine();
                br.close();
            }
        } catch (IOException e) {
            LOG.error(e);
        }
        return buildNumber;
    }

    /**
     * Follows the same -1 rules as the template version getters, for the template id.
     */
    public static int getLicenseTemplateId() {
        String licenseTemplateId = properties.getProperty("license.template.id");
        if (licenseTemplateId == null) {
            LOG.error("Failed to load property license.template.id from project properties");
            return -1;
        }

        int templateId;
        try {
            templateId = Integer.valueOf(licenseTemplateId);
        } catch (NumberFormatException exception) {
            templateId = -1;
        }
        return templateId;
    }

}
