/*
 * Tests ServerInfo against the ServerInfo.properties resource, reaching its private static
 * properties table by reflection so a test can change or remove entries and see how the getters
 * react. setUp loads its own copy of the resource and saves the catalina.home and user.dir system
 * properties. tearDown writes the shipped entries back into the table, zeroes the cached build
 * time and restores those two system properties. Each test therefore starts from the same state
 * whatever order JUnit runs them in, and the temporary folder gives the build-number test
 * directories that are deleted afterwards.
 */
package com.melnoto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServerInfoTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Loaded separately from ServerInfo, so it serves as the expected values and as the source for
     * refilling the shared table.
     */
    private final Properties shipped = new Properties();
    /**
     * The same Properties object ServerInfo reads, so edits made through it are seen by the
     * getters at once.
     */
    private Properties loaded;
    private String catalinaHome;
    private String userDir;

    @Before
    public void setUp() throws Exception {
        try (InputStream is = getClass().getClassLoader()
                .getResourceAsStream("com/melnoto/utils/ServerInfo.properties")) {
            shipped.load(is);
        }
        // The field is private and static, so setAccessible is needed first and get takes null
        // instead of an instance.
        Field field = ServerInfo.class.getDeclaredField("properties");
        field.setAccessible(true);
        loaded = (Properties) field.get(null);
        catalinaHome = System.getProperty("catalina.home");
        userDir = System.getProperty("user.dir");
    }

    @After
    public void tearDown() throws Exception {
        // Clearing before putAll removes entries a test added, while putAll brings back any a test
        // removed.
        loaded.clear();
        loaded.putAll(shipped);
        // Resets the cached build time to 0, the value the failing-parse test expects it to keep,
        // so a time parsed in one test does not carry into the next.
        buildTimeCache().setLong(null, 0);
        restore("catalina.home", catalinaHome);
        restore("user.dir", userDir);
    }

    @Test
    public void stringGettersReturnTheShippedSettings() {
        assertEquals(shipped.getProperty("company.short.name"), ServerInfo.getCompanyShortName());
        assertEquals(shipped.getProperty("company.long.name"), ServerInfo.getCompanyLongName());
        assertEquals(shipped.getProperty("vendor.name"), ServerInfo.getVendorName());
        assertEquals(shipped.getProperty("product.name"), ServerInfo.getProductName());
        assertEquals(shipped.getProperty("product.version"), ServerInfo.getProductVersion());
        assertEquals(shipped.getProperty("product.build.time"), ServerInfo.getProductBuildTime());
        assertEquals(shipped.getProperty("product.build.time.format"), ServerInfo.getProductBuildTimeFormat());
        assertEquals(shipped.getProperty("dnspoller.url"), ServerInfo.getDnsPollerUrl());
        assertEquals(shipped.getProperty("support.url"), ServerInfo.getSupportUrl());
        assertEquals(shipped.getProperty("license.email"), ServerInfo.getLicenseEmail());
        assertEquals(shipped.getProperty("support.email"), ServerInfo.getSupportEmail());
        assertEquals(shipped.getProperty("evaluation.url"), ServerInfo.getEvaluationUrl());
        assertEquals(shipped.getProperty("company.phone.number"), ServerInfo.getCompanyPhoneNumber());
        assertEquals(shipped.getProperty("contact.email"), ServerInfo.getContactEmail());
    }

    @Test
    public void licenceNumbersAreTheShippedIntegersOrMinusOne() {
        // These literals must match the numbers in the shipped resource.
        assertEquals(3, ServerInfo.getLicenseTemplateVersion());
        assertEquals(2, ServerInfo.getBackupLicenseTemplateVersion());
        assertEquals(101, ServerInfo.getLicenseTemplateId());

        // "3a", the empty string and "1.5" are none of them whole numbers, so each getter is
        // expected to give -1, and again below when the keys are missing.
        loaded.setProperty("license.template.version", "3a");
        loaded.setProperty("backup.license.template.version", "");
        loaded.setProperty("license.template.id", "1.5");
        assertEquals(-1, ServerInfo.getLicenseTemplateVersion());
        assertEquals(-1, ServerInfo.getBackupLicenseTemplateVersion());
        assertEquals(-1, ServerInfo.getLicenseTemplateId());

        loaded.remove("license.template.version");
        loaded.remove("backup.license.template.version");
        loaded.remove("license.template.id");
        assertEquals(-1, ServerInfo.getLicenseTemplateVersion());
        assertEquals(-1, ServerInfo.getBackupLicenseTemplateVersion());
        assertEquals(-1, ServerInfo.getLicenseTemplateId());
    }

    @Test
    public void buildTimeParsesWithItsFormatAndRetriesAfterAFailure() throws Exception {
        // The expected time is computed from the shipped format and value with Locale.US, so the
        // test needs no fixed timestamp.
        long expected = new SimpleDateFormat(ServerInfo.getProductBuildTimeFormat(), Locale.US)
                .parse(ServerInfo.getProductBuildTime()).getTime();

        loaded.setProperty("product.build.time", "not a time");
        try {
            ServerInfo.getProductBuildTimeInMillis();
            fail("an unparsable build time must throw");
        } catch (ParseException expectedException) {
            // The cache must still hold 0 after the failure, so the next call parses again instead
            // of reusing a bad result.
            assertEquals(0L, buildTimeCache().getLong(null));
        }

        // Putting the shipped value back makes that retry succeed.
        loaded.setProperty("product.build.time", shipped.getProperty("product.build.time"));
        assertEquals(expected, ServerInfo.getProductBuildTimeInMillis());
    }

    @Test
    public void startUpScreensSplitIntoTheirNames() {
        assertArrayEquals(new String[] {"welcome", "license", "status"}, ServerInfo.getStartUpScreens());
    }

    @Test
    public void majorVersionIsTheFirstTwoParts() {
        // split takes a regular expression, so the dot is escaped; joining the first two parts
        // assumes the shipped version has at least two.
        String[] parts = shipped.getProperty("product.version").split("\\.");
        assertEquals(parts[0] + "." + parts[1], ServerInfo.getProductMajorVersion());

        // "7.4.2" gives "7.4", while "8.1" already has two parts and comes back unchanged.
        loaded.setProperty("product.version", "7.4.2");
        assertEquals("7.4", ServerInfo.getProductMajorVersion());

        loaded.setProperty("product.version", "8.1");
        assertEquals("8.1", ServerInfo.getProductMajorVersion());
    }

    @Test
    public void buildNumberIsTheFirstLineOfVersionTxt() throws Exception {
        // The fresh home directory has no version.txt yet, so an empty string is expected.
        File home = folder.newFolder("home");
        System.setProperty("catalina.home", home.getPath());
        assertEquals("", ServerInfo.getBuildNumber());

        // Only the first line, "1234", counts as the build number.
        Files.write(new File(home, "version.txt").toPath(), "1234\nsecond line\n".getBytes("UTF-8"));
        assertEquals("1234", ServerInfo.getBuildNumber());

        // With catalina.home cleared, the lookup falls back to user.dir. That is set three levels
        // below root, where version.txt sits, so the getter is expected to search parent
        // directories.
        System.clearProperty("catalina.home");
        File root = folder.newFolder("root");
        System.setProperty("user.dir", folder.newFolder("root", "a", "b", "c").getPath());
        Files.write(new File(root, "version.txt").toPath(), "5678\n".getBytes("UTF-8"));
        assertEquals("5678", ServerInfo.getBuildNumber());

        // The filesystem root has no parents; this expects an empty string, assuming no
        // version.txt there.
        System.setProperty("user.dir", "/");
        assertEquals("", ServerInfo.getBuildNumber());
    }

    /**
     * System.setProperty rejects a null value, so a property that was unset at the start is
     * cleared instead.
     */
    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    private static Field buildTimeCache() throws Exception {
        Field field = ServerInfo.class.getDeclaredField("_buildTimeInMillis");
        field.setAccessible(true);
        return field;
    }
}
