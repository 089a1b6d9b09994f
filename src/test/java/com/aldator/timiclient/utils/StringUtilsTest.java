/*
 * Checks money formatting and CSV field quoting in StringUtils.
 */
package com.aldator.timiclient.utils;

import android.app.Application;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/**
 * Money text and the CSV fields of the export.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringUtilsTest {

    /**
     * The default locale is captured when the test instance is built and restored after each test,
     * so the German locale set below does not leak into other tests.
     */
    private final Locale saved = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(saved);
    }

    @Test
    public void moneyHasTwoDecimalsAndAPointInAnyLocale() {
        Locale.setDefault(Locale.GERMANY);
        // A German locale would format with a decimal comma, but formatMoney still gives a point.
        assertEquals("1234.50", StringUtils.formatMoney(1234.5));
        assertEquals("0.00", StringUtils.formatMoney(0));
        // -12.345001 lies past the halfway point, so it rounds to -12.35.
        assertEquals("-12.35", StringUtils.formatMoney(-12.345001));
    }

    @Test
    public void csvFieldsWithSeparatorsAreQuoted() {
        assertEquals("午餐", StringUtils.escapeCsv("午餐"));
        // Fields holding a comma, a quote or a newline are wrapped in quotes, and quotes inside
        // them are doubled.
        assertEquals("\"面包,牛奶\"", StringUtils.escapeCsv("面包,牛奶"));
        assertEquals("\"说\"\"好\"\"\"", StringUtils.escapeCsv("说\"好\""));
        assertEquals("\"a\nb\"", StringUtils.escapeCsv("a\nb"));
    }
}
