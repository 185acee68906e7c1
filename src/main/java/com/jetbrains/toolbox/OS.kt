/*
 * Detects the host operating system and CPU once, when the object is first initialized, and
 * exposes the results as constant fields plus a few values that are derived on demand. The init
 * block fills the platform flags, kernel name, type, PID and desktop environment variables from
 * JNA's Platform and the process environment. Lazy properties such as cpuArch, isMacArm and
 * systemCharset rely on those flags, so they are resolved only after init has finished. Literal
 * text comes from private StaticStrings tables that are decoded at class load. The selfSettings
 * array is shared mutable state that SystemCharset reads when it first resolves.
 */
package com.jetbrains.toolbox

import com.jetbrains.toolbox.datamodel.SelfSettings
import com.jetbrains.toolbox.datamodel.Version
import com.jetbrains.toolbox.interop.LibC
import com.jetbrains.toolbox.interop.NativeInteropMacOs
import com.jetbrains.toolbox.interop.Win32Nls
import com.sun.jna.Platform
import com.sun.jna.platform.win32.Kernel32
import com.sun.jna.platform.win32.WinDef
import com.sun.jna.platform.win32.WinNT
import com.sun.jna.ptr.IntByReference
import java.io.File
import java.nio.charset.Charset
import org.tinylog.kotlin.Logger

@Suppress("MemberVisibilityCanBePrivate")
object OS {
    /**
     * Lazy, so isArm64 and isMac are already set when it is first read. It picks the first table
     * entry for 64-bit ARM, or on a Mac when processIsTranslated() returns true. Every other case
     * gets the second entry.
     */
    val cpuArch: String by lazy {
        if (isArm64 || (isMac && NativeInteropMacOs.processIsTranslated())) {
            CpuArchStrings.values[0]
        } else {
            CpuArchStrings.values[1]
        }
    }
    @JvmField
    val LINUX: String
    @JvmField
    val MAC_OS: String
    @JvmField
    val WINDOWS: String
    /**
     * kernelName and type are assigned exactly once in init. They are not recomputed later.
     */
    val kernelName: String
    val type: String
    /**
     * The system property is read again on every access and never cached. kernelVersion parses a
     * fresh Version from it each time.
     */
    val fullKernelVersion
        get() = System.getProperty(StaticStrings.values[12])
    val kernelVersion: Version
        get() {
            return Version(fullKernelVersion)
        }
    /**
     * On Linux with a recognised distribution, the result is the distro name and version, a
     * separator entry, the kernel text and then a closing parenthesis. In any other case only the
     * kernel text is returned.
     */
    val nameAndVersion: String
        get() {
            val kernel = "$kernelName $fullKernelVersion"
            if (isLinux && linuxOsReleaseInfo != LinuxDistro.unknown) {
                val distroInfo = "${linuxOsReleaseInfo.name} ${linuxOsReleaseInfo.version}"
                return "$distroInfo${StaticStrings.values[0]}$kernel)"
            }
            return kernel
        }
    val PID: Long
    val isMac: Boolean
    val isLinux: Boolean
    val isWindows: Boolean
    private val isArm64: Boolean
    /**
     * Depends on cpuArch, so reading this also forces the cpuArch lazy value.
     */
    val isMacArm: Boolean by lazy { MacArm.check(cpuArch) }

    /**
     * The settings array is captured only at the first access. A later call to setSelfSettings
     * does not change the charset that was already chosen.
     */
    val systemCharset: Charset by lazy { SystemCharset.lookup(selfSettings) }

    /**
     * The native glibc query runs on every access. Any Throwable it raises is caught here and
     * never reaches the caller.
     */
    val glibcVersion: Version
        get() {
            // any failure is logged and reported as Version.ZERO
            return if (isLinux) {
                try {
                    Version(LibC.INSTANCE.gnu_get_libc_version())
                } catch (t: Throwable) {
                    Logger.error(t, StaticStrings.values[8])
                    Version.ZERO
                }
            } else {
                Version.ZERO
            }
        }
    val xdgCurrentDesktop: String
    private val xdgSessionDesktop: String
    private val xdgSessionType: String
    /**
     * Checked on every platform. When the session-type variable is unset, the searched text is the
     * empty default from init.
     */
    val isLinuxWayland: Boolean
    /**
     * Starts as null. Property initializers and init blocks run in textual order, so init then
     * replaces this with an array of four nulls.
     */
    private var selfSettings: Array<SelfSettings?>? = null

    /**
     * Recomputed on each access. Only Windows asks the kernel; other systems defer to
     * StandardPaths.
     */
    val applicationExecutable: File
        get() {
            return if (isWindows) {
                // ask Windows for the image path of the current process
                val pid = Kernel32.INSTANCE.GetCurrentProcessId()
                val hProcess =
                  Kernel32.INSTANCE.OpenProcess(WinNT.PROCESS_QUERY_INFORMATION, false, pid)
                // The buffer holds MAX_PATH chars. ref goes in holding that capacity and comes
                // back holding the number of chars written.
                val buffer = CharArray(WinDef.MAX_PATH)
                val ref = IntByReference(buffer.size)
                Kernel32.INSTANCE.QueryFullProcessImageName(
                    hProcess, 0, buffer, ref
                )
                // The process handle is closed before the string is built, because only the copied
                // buffer is used after this point.
                Kernel32.INSTANCE.CloseHandle(hProcess)
                // Only the first ref.value chars are used, so any unused tail of the buffer is
                // left out of the path.
                File(String(buffer, 0, ref.value))
            } else {
                StandardPaths.applicationFile
            }
        }

    init {
        // This runs before any other field is assigned, so getSelfSettings never returns the
        // initial null once the object exists.
        setSelfSettings(arrayOfNulls(4))

        WINDOWS = StaticStrings.values[11]
        MAC_OS = StaticStrings.values[1]
        LINUX = StaticStrings.values[9]
        // error() throws on an unsupported OS, so the whole object fails to initialize. Any later
        // access to OS then throws as well.
        kernelName =
          (if (Platform.isLinux()) StaticStrings.values[15] else if (Platform.isMac()) StaticStrings.values[16] else if (Platform.isWindows()) StaticStrings.values[2] else error(StaticStrings.values[6]))
        // Unlike kernelName, an unknown platform does not fail here. It falls back to a final
        // table entry.
        type =
          (if (Platform.isLinux()) StaticStrings.values[14] else if (Platform.isMac()) StaticStrings.values[1] else if (Platform.isWindows()) StaticStrings.values[3] else StaticStrings.values[17])
        PID = ProcessHandle.current().pid()
        isMac = Platform.isMac()
        isLinux = Platform.isLinux()
        isWindows = Platform.isWindows()
        // ARM alone is not enough: the flag also requires a 64-bit JVM.
        isArm64 = Platform.isARM() && Platform.is64Bit()
        // Missing environment variables become empty strings, so these fields are never null.
        xdgCurrentDesktop = System.getenv(StaticStrings.values[7]) ?: ""
        xdgSessionDesktop = System.getenv(StaticStrings.values[5]) ?: ""
        xdgSessionType = System.getenv(StaticStrings.values[10]) ?: ""
        isLinuxWayland = xdgSessionType.contains(StaticStrings.values[13])
    }

    /**
     * Decodes 18 strings at class load from two packed parts, each with its own seed and
     * first-entry length. After each entry, the next character gives the length of the following
     * entry.
     */
    private object StaticStrings {
        val values: Array<String>

        init {
            val decoded = arrayOfNulls<String>(18)
            var count = 0
            var packed = ""
            var length = packed.length
            var chunkLength = 2
            var seed = 111
            var position = -1
            var lastPart = false
            // every following entry is prefixed with its length
            while (true) {
                // position starts at -1 and is incremented first, which steps over the length
                // character. For example, with a first length of 2, the chunk is substring(0, 2),
                // position becomes 2, the char at 2 is the next length, and the next entry starts
                // at 3.
                position++
                decoded[count++] = decodeString(seed, toKeyedChars(packed.substring(position, position + chunkLength)))
                position += chunkLength
                if (position < length) {
                    chunkLength = packed[position].code
                    continue
                }
                // The first time a part runs out, the state switches to the second part. The
                // second time, the loop ends.
                if (lastPart) {
                    break
                }
                // continue with the second packed table
                lastPart = true
                packed = ""
                length = packed.length
                chunkLength = 5
                seed = 116
                position = -1
            }
            // The unchecked cast relies on every one of the 18 slots having been filled by the two
            // parts.
            @Suppress("UNCHECKED_CAST")
            values = decoded as Array<String>
        }

        /**
         * Only single-character entries get this extra XOR with 83, applied before the regular
         * per-index decoding.
         */
        private fun toKeyedChars(s: String): CharArray {
            val cs = s.toCharArray()
            if (cs.size < 2) {
                cs[0] = (cs[0].code xor 83).toChar()
            }
            return cs
        }

        /**
         * Each char is XORed with seed xor a mask chosen by index % 7, so the masks repeat every
         * seven chars. For example, index 8 uses the same mask as index 1, which is 39. Results
         * are interned, so equal strings share one instance.
         */
        private fun decodeString(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                chars[index] =
                  (chars[index].code xor
                    (seed xor 
                      when (index % 7) {
                          0 -> 119
                          1 -> 39
                          2 -> 53
                          3 -> 116
                          4 -> 66
                          5 -> 9
                          else -> 83
                      }
                      )).toChar()
            }
            return (String(chars) as java.lang.String).intern()
        }
    }

    /**
     * On Windows it reads the ANSI code page; 65001 is the UTF-8 code page and maps straight to
     * UTF_8. Otherwise it appends the code page number to each preferred prefix in order and
     * returns the first charset that Charset.forName accepts. Other platforms always get the JVM
     * default.
     */
    private object SystemCharset {
        fun lookup(settings: Array<SelfSettings?>?): Charset {
            return if (isWindows) {
                val codePage = Win32Nls.INSTANCE.GetACP()
                if (codePage == 65001) {
                    Charsets.UTF_8
                } else {
                    val preferredCharsets = arrayOf(
                      StaticStrings.values[5], StaticStrings.values[8],
                      StaticStrings.values[4], StaticStrings.values[3],
                      StaticStrings.values[2]
                    )
                    // `return charset` leaves lookup entirely, while return@out only ends the
                    // forEach. After return@out, execution falls through to the default charset.
                    run out@{
                        preferredCharsets.forEach { charsetName ->
                            try {
                                val charset = Charset.forName("$charsetName${codePage}")
                                // success
                                Logger.info("${StaticStrings.values[1]}${charset}${StaticStrings.values[0]}${codePage}")
                                return charset

                            } catch (ignored: Throwable) {
                                // try the next charset
                                if (settings == null) {
                                    return@out
                                }
                            }
                        }
                    }
                    // we failed to find a charset using preferredCharsets
                    Charset.defaultCharset()
                }
            } else {
                Charset.defaultCharset()
            }
        }

        /**
         * Nine entries in two packed parts, decoded with the same length-prefix scheme as
         * OS.StaticStrings but with its own seeds and masks.
         */
        private object StaticStrings {
            val values: Array<String>

            init {
                val decoded = arrayOfNulls<String>(9)
                var count = 0
                var packed = ""
                var length = packed.length
                var chunkLength = 9
                var seed = 11
                var position = -1
                var lastPart = false
                // every following entry is prefixed with its length
                while (true) {
                    position++
                    decoded[count++] = decodeString(seed, toKeyedChars(packed.substring(position, position + chunkLength)))
                    position += chunkLength
                    if (position < length) {
                        chunkLength = packed[position].code
                        continue
                    }
                    if (lastPart) {
                        break
                    }
                    // continue with the second packed table
                    lastPart = true
                    packed = ""
                    length = packed.length
                    chunkLength = 7
                    seed = 22
                    position = -1
                }
                @Suppress("UNCHECKED_CAST")
                values = decoded as Array<String>
            }

            /**
             * Single-character entries get an extra XOR with 84.
             */
            private fun toKeyedChars(s: String): CharArray {
                val cs = s.toCharArray()
                if (cs.size < 2) {
                    cs[0] = (cs[0].code xor 84).toChar()
                }
                return cs
            }

            /**
             * The key is seed xor the mask for index % 7, and the result is interned.
             */
            private fun decodeString(seed: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    chars[index] =
                      (chars[index].code xor
                        (seed xor 
                          when (index % 7) {
                              0 -> 120
                              1 -> 22
                              2 -> 45
                              3 -> 44
                              4 -> 54
                              5 -> 52
                              else -> 84
                          }
                          )).toChar()
                }
                return (String(chars) as java.lang.String).intern()
            }
        }
    }

    private object MacArm {
        /**
         * True only on a Mac and only when arch equals the decoded value.
         */
        fun check(arch: String): Boolean {
            return Platform.isMac() && arch == StaticStrings.value
        }

        private object StaticStrings {
            /**
             * Decoded once, when MacArm.StaticStrings is first touched.
             */
            val value = decodeString(21, toKeyedChars(""))
            private fun toKeyedChars(s: String): CharArray {
                val cs = s.toCharArray()
                if (cs.size < 2) {
                    cs[0] = (cs[0].code xor 6).toChar()
                }
                return cs
            }

            private fun decodeString(seed: Int, chars: CharArray): String {
                for (index in chars.indices) {
                    chars[index] =
                      (chars[index].code xor
                        (seed xor 
                          when (index % 7) {
                              0 -> 25
                              1 -> 57
                              2 -> 82
                              3 -> 13
                              4 -> 15
                              5 -> 77
                              else -> 6
                          }
                          )).toChar()
                }
                return (String(chars) as java.lang.String).intern()
            }
        }
    }

    /**
     * Two entries in a single packed part. The loop stops as soon as position reaches the end, so
     * there is no second-part switch.
     */
    private object CpuArchStrings {
        val values: Array<String>

        init {
            val decoded = arrayOfNulls<String>(2)
            var count = 0
            val packed = ""
            val length = packed.length
            var chunkLength = 5
            var position = -1
            // every following entry is prefixed with its length
            while (true) {
                position++
                decoded[count++] = decodeString(119, toKeyedChars(packed.substring(position, position + chunkLength)))
                position += chunkLength
                if (position >= length) {
                    break
                }
                chunkLength = packed[position].code
            }
            @Suppress("UNCHECKED_CAST")
            values = decoded as Array<String>
        }

        private fun toKeyedChars(s: String): CharArray {
            val cs = s.toCharArray()
            // Single-character entries get an extra XOR with 95.
            if (cs.size < 2) {
                cs[0] = (cs[0].code xor 95).toChar()
            }
            return cs
        }

        /**
         * Uses a fixed seed of 119 from the caller with its own seven-entry mask cycle.
         */
        private fun decodeString(seed: Int, chars: CharArray): String {
            for (index in chars.indices) {
                chars[index] =
                  (chars[index].code xor
                    (seed xor 
                      when (index % 7) {
                          0 -> 120
                          1 -> 83
                          2 -> 31
                          3 -> 13
                          4 -> 65
                          5 -> 39
                          else -> 95
                      }
                      )).toChar()
            }
            return (String(chars) as java.lang.String).intern()
        }
    }

    @JvmStatic
    fun setSelfSettings(selfSettings: Array<SelfSettings?>?) {
        this.selfSettings = selfSettings
    }

    @JvmStatic
    fun getSelfSettings(): Array<SelfSettings?>? {
        return selfSettings
    }
}
