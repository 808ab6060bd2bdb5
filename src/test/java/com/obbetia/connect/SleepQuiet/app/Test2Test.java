/*
 * Creates three density variants of one exported icon and a zip in a temporary folder, then points
 * Test2 at that folder and runs its main. It checks that each density folder ends up holding
 * exactly one file, detailsicon.png, and that the zip stays at the root.
 */
package com.obbetia.connect.SleepQuiet.app;

import static org.junit.Assert.assertArrayEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Test2Test {
	@Rule
	public TemporaryFolder exports = new TemporaryFolder();

	@Test
	public void sortsExportsIntoDensityFolders() throws Exception {
		for (String name : new String[]{"Icon@2x.png", "Icon@3x.png", "Icon.png", "all.zip"}) {
			exports.newFile(name);
		}
		// path is a static field, so it must be set before main runs.
		Test2.path = exports.getRoot().getPath();
		Test2.main(new String[0]);
		assertArrayEquals(new String[]{"detailsicon.png"}, new File(exports.getRoot(), "drawable-hdpi").list());
		assertArrayEquals(new String[]{"detailsicon.png"}, new File(exports.getRoot(), "drawable-xhdpi").list());
		assertArrayEquals(new String[]{"detailsicon.png"}, new File(exports.getRoot(), "drawable-xxhdpi").list());
		assertArrayEquals(new String[]{"all.zip"}, exports.getRoot().list((dir, name) -> name.endsWith(".zip")));
	}
}
