/*
 * Checks that Judge.isMobile accepts 11-digit numbers starting 13 or 19 and rejects a wrong first
 * or second digit, 10 or 12 digits, a letter, or spaces.
 */
package com.valvotra.benteacher.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The phone check sign-in, register and reset rest on. */
public class JudgeTest {

	@Test
	public void isMobile() {
		assertTrue(Judge.isMobile("13800138000"));
		assertTrue(Judge.isMobile("19912345678"));
		assertFalse(Judge.isMobile("12800138000")); // 1 then 2
		assertFalse(Judge.isMobile("23800138000"));
		assertFalse(Judge.isMobile("1380013800")); // 10 digits
		assertFalse(Judge.isMobile("138001380001")); // 12 digits
		assertFalse(Judge.isMobile("1380013800a"));
		assertFalse(Judge.isMobile("138 0013 800"));
	}
}
