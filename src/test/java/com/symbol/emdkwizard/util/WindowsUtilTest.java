/*
 * Tests registry reads against a stub reg command and tests file search. The registry test writes
 * the data file named by EMDK_REGISTRY as lines of key|name|type|data, then reads string and DWORD
 * values. A missing value, or a value of the other type, reads as null. The search test expects
 * only files named exactly ".project", at any depth.
 */
package com.symbol.emdkwizard.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WindowsUtilTest {
	/**
	 * The key is quoted because it contains a space.
	 */
	static final String KEY = "\"HKLM\\SOFTWARE\\Test Key\"";

	/** reg is stubs/reg, first on PATH; EMDK_REGISTRY names its data file (see pom.xml). */
	@Test
	void readsStringAndDWordValuesAndNullForMissingOnes() throws Exception {
		Files.write(new File(System.getenv("EMDK_REGISTRY")).toPath(), (
				"HKLM\\SOFTWARE\\Test Key|DisplayName|REG_SZ|My  Kit 2\n" +
				"HKLM\\SOFTWARE\\Test Key|VersionMajor|REG_DWORD|27\n").getBytes());

		// The double space survives, so the value is not split on whitespace.
		assertEquals("My  Kit 2", WindowsReqistry.readString(KEY, "DisplayName", "32"));
		assertEquals("27", WindowsReqistry.readDWord(KEY, "VersionMajor", "32"));
		assertNull(WindowsReqistry.readString(KEY, "VersionMinor", "32"));
		// DisplayName is REG_SZ, so reading it as a DWORD gives null.
		assertNull(WindowsReqistry.readDWord(KEY, "DisplayName", "32"));
	}

	@Test
	void searchFindsNestedFilesOfThatNameOnly(@TempDir Path root) throws Exception {
		Files.createDirectories(root.resolve("a/b"));
		Files.createFile(root.resolve("a/.project"));
		Files.createFile(root.resolve("a/b/.project"));
		Files.createFile(root.resolve("a/b/x.project"));
		// Neither x.project nor the directory .project.d may be found.
		Files.createDirectories(root.resolve("c/.project.d"));

		List<String> found = WindowsFiles.search(root.toFile(), ".project");
		// The list is sorted so that the check does not depend on the order search walks the
		// directories.
		Collections.sort(found);

		assertEquals(List.of(root.resolve("a/.project").toString(), root.resolve("a/b/.project").toString()), found);
	}
}
