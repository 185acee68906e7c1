/*
 * Expands environment-variable references in path strings and works out which Linux distribution
 * the machine runs. Both features take their patterns, variable names and file names from string
 * tables decoded from encoded blocks, so every lookup indexes into an already built array. Path
 * expansion makes two regex passes. Each pass resolves names through the process environment, then
 * through home-relative defaults, then falls back to the original text. The distribution is probed
 * lazily from a fixed list of release files, and the first file that exists and reads without
 * error wins.
 */
package com.jetbrains.toolbox

import java.io.File
import org.tinylog.kotlin.Logger

// Decodes the obfuscated string table, stored as two encoded blocks
private val stringTable: Array<kotlin.String> = run {
    // ti is the next slot to fill; the cast at the end treats all fourteen slots as non-null.
    val t = kotlin.arrayOfNulls<kotlin.String>(14)
    var ti = 0
    var source = ""
    var offset = -1
    var lengthAtOffset = 21
    var key = 4
    var mode = -1
    while (true) {
        offset++
        val chars = source.substring(offset, offset + lengthAtOffset).toCharArray()
        // A one-char entry gets an extra XOR with 32 before the per-position XOR below.
        if (chars.size < 2) {
            chars[0] = (chars[0].code xor 32).toChar()
        }
        for (poolIndex in chars.indices) {
            // The mask repeats every 7 positions and is combined with the block's key, so
            // positions 0 and 7 share a mask.
            val charAtPool = when (poolIndex % 7) {
                0 -> 113
                1 -> 6
                2 -> 33
                3 -> 88
                4 -> 59
                5 -> 125
                else -> 32
            }
            chars[poolIndex] = (chars[poolIndex].code xor (key xor charAtPool)).toChar()
        }
        t[ti++] = String(chars).intern()
        offset += lengthAtOffset
        // While the block has chars left, the char at offset gives the next entry's length; the
        // offset++ at the loop top then skips past it.
        if (offset < source.length) {
            lengthAtOffset = source[offset].code
        } else if (mode == 0) {
            break
        } else {
            // The first block is used up, so this switches to the second block with its own
            // starting length and key; mode 0 makes the end of that block stop the loop.
            source = ""
            offset = -1
            lengthAtOffset = 4
            key = 69
            mode = 0
        }
    }
    @Suppress("UNCHECKED_CAST") (t as Array<kotlin.String>)
}

@JvmField
val versionRegex: String = stringTable[8]

/**
 * Returns path with each variable reference replaced; a reference that cannot be resolved stays as
 * written.
 */
fun expandEnvironmentVariables(path: String): String {
    val pattern = stringTable[13].toRegex()
    val patternWithBraces = stringTable[4].toRegex()

    // The second pattern runs on the output of the first, so it also sees text inserted by the
    // first pass.
    return path
        .replace(pattern) { match ->
            val varName = match.groupValues[1]
            resolveEnvironmentVariable(varName, match.value)
        }
        .replace(patternWithBraces) { match ->
            val varName = match.groupValues[1]
            resolveEnvironmentVariable(varName, match.value)
        }
}

private fun resolveEnvironmentVariable(name: String, fallback: String): String {
    // On Windows one particular name is answered from a different environment variable.
    if (OS.isWindows && name == stringTable[12]) {
        return System.getenv(stringTable[6])
    }

    // Lookup order is the real environment, then a home-relative default, then the matched text,
    // so an unknown name leaves the reference unchanged.
    return System.getenv(name) ?: defaultEnvironmentVariableValue(name) ?: fallback
}

/**
 * Three specific names get a default path under StandardPaths.home; any other name yields null, so
 * the caller falls back to the raw match.
 */
private fun defaultEnvironmentVariableValue(name: String): String? {
    return when (name) {
        stringTable[11] -> (StandardPaths.home / stringTable[10] / stringTable[9]).absolutePath
        stringTable[2] -> (StandardPaths.home / stringTable[5]).absolutePath
        stringTable[3] -> (StandardPaths.home / stringTable[7]).absolutePath
        else -> null
    }
}

// Decoded strings used when detecting the Linux distribution
private object LinuxReleaseStrings {
    /**
     * Uses the same length-prefixed, two-block decoding as the top-level table but with its own
     * masks and keys; because it sits in an object, it is built only on first access.
     */
    val StringTable: Array<kotlin.String> = run {
        val t = kotlin.arrayOfNulls<kotlin.String>(13)
        var ti = 0
        var source = ""
        var offset = -1
        var lengthAtOffset = 2
        var key = 9
        var mode = -1
        while (true) {
            offset++
            val chars = source.substring(offset, offset + lengthAtOffset).toCharArray()
            if (chars.size < 2) {
                chars[0] = (chars[0].code xor 3).toChar()
            }
            for (poolIndex in chars.indices) {
                val charAtPool = when (poolIndex % 7) {
                    0 -> 14
                    1 -> 59
                    2 -> 66
                    3 -> 21
                    4 -> 22
                    5 -> 124
                    else -> 3
                }
                chars[poolIndex] = (chars[poolIndex].code xor (key xor charAtPool)).toChar()
            }
            t[ti++] = String(chars).intern()
            offset += lengthAtOffset
            if (offset < source.length) {
                lengthAtOffset = source[offset].code
            } else if (mode == 0) {
                break
            } else {
                source = ""
                offset = -1
                lengthAtOffset = 14
                key = 121
                mode = 0
            }
        }
        @Suppress("UNCHECKED_CAST") (t as Array<kotlin.String>)
    }
}

/**
 * Computed on first access and cached, so later reads don't touch the file system again.
 */
val linuxOsReleaseInfo: LinuxDistro by lazy {
    // Each pair is a file path and a LinuxDistro whose name and version fields hold regex
    // patterns, not values; group 1 of each pattern is the captured text.
    val fileAndPatterns = listOf(
        Pair(LinuxReleaseStrings.StringTable.get(3), LinuxDistro(LinuxReleaseStrings.StringTable.get(6), LinuxReleaseStrings.StringTable.get(8))),
        Pair(LinuxReleaseStrings.StringTable.get(1), LinuxDistro(LinuxReleaseStrings.StringTable.get(11), LinuxReleaseStrings.StringTable.get(5))),
        Pair(LinuxReleaseStrings.StringTable.get(2), LinuxDistro(LinuxReleaseStrings.StringTable.get(4), LinuxReleaseStrings.StringTable.get(7)))
    )

    // Returned when no listed file exists or every existing one fails.
    var distro = LinuxDistro.unknown

    // Files are tried in list order, and the loop stops at the first one that exists and is read
    // successfully.
    for ((file, pattern) in fileAndPatterns) {
        val f = File(file)
        if (f.exists()) {
            // Any exception from reading the file or from compiling and applying the patterns is
            // swallowed, and the next file is tried.
            try {
                val matches = f.readText()
                val nameGroups = pattern.name.toRegex().find(matches)?.groupValues
                // A failed match and a match without group 1 each get their own fixed name from
                // the table.
                val name = if (nameGroups == null) {
                    LinuxReleaseStrings.StringTable.get(9)
                } else {
                    nameGroups.getOrNull(1) ?: LinuxReleaseStrings.StringTable.get(10)
                }
                // A version pattern that doesn't match gives an empty version instead of failing
                // the probe.
                val version = pattern.version.toRegex().find(matches)?.groupValues?.getOrNull(1) ?: ""

                Logger.info(LinuxReleaseStrings.StringTable.get(12) + file + LinuxReleaseStrings.StringTable.get(0) + name + " " + version)

                distro = LinuxDistro(name, version)
                break
            } catch (e: Throwable) {}
        }
    }
    distro
}
