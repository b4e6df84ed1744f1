package com.callalin.platform.ui.obd.file

import android.content.Context
import android.os.StatFs
import com.callalin.core_ktx.core.extensions.toHexString
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.OBD
import com.callalin.core_ktx.core.utils.ExcludeFromDocs
import com.callalin.platform.ui.obd.manifest.NUIObdManifestInfo
import com.callalin.platform.ui.obd.manifest.sha1HexString
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.security.MessageDigest
import java.util.zip.Inflater
import kotlin.math.min

@ExcludeFromDocs
class NUIObdFile : File {
    companion object {
        private const val OBD_ROOT_PATH = "/OBD"
        private const val RESOURCE_PATH = "/OBD/Resource"
        private const val MANIFEST_PATH = "/OBD/Manifest"
        private const val TEMP_PATH = "/OBD/Temp"
        private const val TEMP_DOWNLOAD = "/OBD/Download"
        private const val LOG_PATH = "/Log"
        private const val PUB_ROOT_PATH = "/PUB"
        private const val PUB_RESOURCE_PATH = "/PUB/Resource"

        /**
         * 지정된 Path를 상수의 Path를 추가 해서 return 하는 함수
         */
        fun getSystemPath(applicationContext: Context, path: Path): String {
            // Without an external files directory, the result is the bare suffix, such as
            // "/OBD/Resource".
            val directoryPath = applicationContext.getExternalFilesDir(null)?.path ?: ""
            return directoryPath + path.suffix
        }

        /**
         * 디바이스의 파일 리스트를 반환합니다.
         *
         * @return 디바이스의 파일 경로 문자열 리스트
         */
        fun getFileList(rootPath: String, includeRoot: Boolean = false): List<String> {
            val file = File(rootPath)
            return if (file.exists() && file.isDirectory) {
                collectFiles(includeRoot, rootPath, file)
            } else {
                emptyList()
            }
        }

        /**
         * 디렉토리 내의 모든 파일을 재귀적으로 수집합니다.
         *
         * @param currentDir 현재 디렉토리
         * @return 해당 디렉토리 및 하위 디렉토리에서 수집한 파일 경로 문자열 리스트
         */
        private fun collectFiles(includeRoot: Boolean, rootPath: String, currentDir: File): List<String> {
            val files = mutableListOf<String>()
            // Directories are not listed themselves. An unreadable directory, where listFiles
            // returns null, contributes nothing.
            currentDir.listFiles()?.forEach { file ->
                if (file.isDirectory) {
                    files.addAll(collectFiles(includeRoot, rootPath, file)) // 재귀적 호출
                } else {
                    if (!includeRoot) {
                        // Strips rootPath and the leading separator. With root "/a/b", the file
                        // "/a/b/c/d.txt" becomes "c/d.txt". replace removes every occurrence of
                        // rootPath, not only the prefix.
                        files.add(file.path.replace(rootPath, "").substring(1))
                    } else {
                        files.add(file.path)
                    }
                }
            }
            return files
        }

        /**
         * 저장소 공간이 충분한지 확인하는 함수
         *
         * @param bufferFactor 필요한 공간보다 더 큰 버퍼를 확인하기 위한 값 (예: 1.5를 입력하면 50% 더 큰 공간이 필요함을 의미)
         * @return 충분하면 true, 아니면 false
         */
        fun isEnoughSpaceAvailable(
            applicationContext: Context,
            requiredBytes: Long,
            bufferFactor: Float,
        ): Boolean {
            val availableSpace = getSpaceAvailable(applicationContext)
            // The comparison is strict. Requiring 100 MB with factor 1.5 needs more than 150 MB
            // free.
            return availableSpace > (requiredBytes * bufferFactor).toLong()
        }

        /**
         * 사용 가능한 디스크 공간을 바이트 단위로 반환하는 함수
         *
         * @return 사용 가능한 디스크 공간 (바이트)
         */
        fun getSpaceAvailable(applicationContext: Context): Long {
            // 외부 파일 디렉토리의 StatFs 객체 생성
            applicationContext.getExternalFilesDir(null)?.let {
                val statFs = StatFs(it.path)
                return statFs.availableBytes
            } ?: run {
                ToyLog.e(OBD.OBD, "Not found external files directory")
                // Reporting 0 makes isEnoughSpaceAvailable return false for any non-negative
                // request.
                return 0
            }
        }

        enum class Path(val suffix: String) {
            OBD_ROOT("${OBD_ROOT_PATH}"),
            RESOURCE("${RESOURCE_PATH}"),
            MANIFEST("${MANIFEST_PATH}"),
            TEMP("${TEMP_PATH}"),
            DOWNLOAD("${TEMP_DOWNLOAD}"),
            LOG("${LOG_PATH}"),
            PUB_ROOT("${PUB_ROOT_PATH}"),
            PUB_RESOURCE("${PUB_RESOURCE_PATH}")
        }

    }

    /**
     * Creates a new NUIObdFile instance from a parent pathname string and a child pathname string.
     *
     * @param parent The parent pathname
     * @param child The child pathname
     * @param isCreate Optional flag to create the file if it doesn't exist
     * @throws NullPointerException if parent or child is null
     */
    constructor(parent: String, child: String, isCreate: Boolean = false) : super(parent, child) {
        if(!exists() && isCreate){
            // A return inside runCatching leaves the constructor early. Failures to create the
            // directories or the file are swallowed, and the object is still built.
            runCatching {
                val parentDir = this.parentFile ?: run {
                    ToyLog.e(OBD.OBD, "Parent directory path is missing or invalid.")
                    return
                }
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        return
                    }
                }
                this.createNewFile()
            }
        }
    }

    /**
     * Creates a new NUIObdFile instance from a string representing the pathname.
     *
     * @param pathName The pathname string
     * @param isCreate Optional flag to create the file if it doesn't exist
     * @throws NullPointerException if pathName is null
     */
    constructor(pathName: String, isCreate: Boolean = false) : super(pathName) {
        if(!exists() && isCreate){
            runCatching {
                val parentDir = this.parentFile ?: run {
                    ToyLog.e(OBD.OBD, "Parent directory path is missing or invalid.")
                    return
                }
                if (!parentDir.exists()) {
                    if (!parentDir.mkdirs()) {
                        return
                    }
                }
                this.createNewFile()
            }
        }
    }

    /**
     * 외부 스토리지의 지정된 파일로 읽기 (이어 쓰기) 한다.
     *
     * @param buffer 읽어올 버퍼데이터
     * @param len 버퍼 데이터 길이
     */
    fun append(buffer: ByteArray, len: Int) {
        // Writes at the current length, so each call extends the file.
        write(length(), buffer, len)
    }

    /**
     * 지정된 원본 파일과 Delta 파일을 처리하여, 현재 파일 객체의 내용을 Delta 파일에 따라 수정하는 함수.
     *
     * Delta 파일은 원본 파일의 특정 부분을 복사하거나, 새로 추가할 데이터를 담고 있으며,
     * 이를 이용해 Delta 처리 결과를 현재 파일 끝에 이어 씁니다.
     *
     * @param resourceFile 원본 파일 (Delta 적용을 받을 파일)
     * @param deltaFile Delta 정보를 담고 있는 파일 (원본 파일의 일부 복사 및 새로운 데이터 추가)
     * @return 성공적으로 Delta 처리가 완료된 경우 true, 실패한 경우 false
     */
    fun applyDelta(resourceFile: NUIObdFile, deltaFile: NUIObdFile): Boolean {
        return runCatching {
            deltaFile.use("r") { dis ->
                resourceFile.use("r") { sis ->
                    use("rw") { dos ->
                        dos.seek(dos.length())
                        var successFull = true
                        while (successFull && dis.filePointer < dis.length()) {
                            val dfc = dis.read()

                            if (dfc < 0) break

                            val slSize = intArrayOf(1, 2, 4, 8)
                            // Control byte layout: bits 4-5 pick the offset width and bits 2-3 the
                            // length width from 1, 2, 4 or 8 bytes, and a top-two-bits value of 0
                            // means Copy while anything else means Add. Bits 0-1 are ignored. For
                            // example, 0x14 is a Copy with a 2-byte offset and a 2-byte length,
                            // and 0x54 is an Add with a 2-byte length.
                            val oSize = slSize[dfc ushr 4 and 3]
                            val nSize = slSize[dfc ushr 2 and 3]
                            val info = (dfc ushr 6)
                            val type = if (info == 0) TypeList.Copy else TypeList.Add

                            val dataStream = when (type) {
                                // Only Copy consumes an offset field from the delta. For Add, the
                                // payload bytes follow the length field inline in the delta
                                // itself.
                                TypeList.Copy -> {
                                    sis.seek(readToLong(dis, oSize))
                                    sis
                                }
                                TypeList.Add -> dis
                            }

                            // The length is read after the Copy offset, so the field order in the
                            // delta is control, offset, length.
                            var waitSize = readToLong(dis, nSize)

                            // 지정 쓰기용 버퍼
                            val blockSize: Int = (32 * 1024 * 1024) // 32 MB
                            while (waitSize > 0) {
                                // Remainders under 32 MB are read into an exact-sized buffer. A
                                // short source stops at end of file, the bytes actually read are
                                // written and the delta fails.
                                if (waitSize < blockSize) {
                                    val writeBuffer = ByteArray(waitSize.toInt())

                                    var unreadSize = writeBuffer.size
                                    var offset = 0
                                    while (unreadSize > 0) {
                                        val readSize = dataStream.read(writeBuffer, offset, unreadSize)
                                        if (readSize < 0) break // eof
                                        else {
                                            offset += readSize
                                            unreadSize -= readSize
                                        }
                                    }
                                    if (unreadSize > 0) successFull = false

                                    try {
                                        dos.write(writeBuffer, 0, offset)
                                    } catch (e: IOException) {
                                        // A failed write ends the outer loop on its next check,
                                        // and applyDelta returns false.
                                        successFull = false
                                    }

                                    waitSize = 0
                                } else {
                                    // waitSize is reduced before reading. A block cut short by
                                    // end of file fails the delta.
                                    waitSize -= blockSize
                                    val tempArray = ByteArray(blockSize)
                                    var block = blockSize
                                    var offset = 0
                                    while (block > 0) {
                                        val readSize = dataStream.read(tempArray, offset, block)
                                        if (readSize < 0) break
                                        else {
                                            offset += readSize
                                            block -= readSize
                                        }
                                    }

                                    if (block > 0) successFull = false
                                    if (offset > 0) dos.write(tempArray, 0, offset)
                                    else break
                                }
                            }
                        }
                        // Any thrown exception, such as readFully hitting end of file inside a
                        // field, becomes false through getOrDefault.
                        successFull
                    }
                }
            }
        }.getOrDefault(false)
    }

    /**
     * 디렉토리를 삭제하는 함수.
     *
     * 디렉토리가 존재하는 경우 해당 디렉토리와 그 안에 있는 모든 파일/디렉토리를 삭제합니다.
     * 디렉토리가 아닌 경우나 예외 발생 시 false를 반환합니다.
     *
     * @return 디렉토리가 성공적으로 삭제된 경우 true, 그렇지 않으면 false
     */
    fun deleteDirectory(): Boolean {
        return if (this.isDirectory && this.exists()) {
            // A false result can still mean part of the tree was deleted.
            deleteRecursively()
        } else {
            false
        }
    }

    /**
     * 파일을 안전하게 삭제하는 함수.
     * 해당 객체가 디렉토리가 아닌 경우만 삭제합니다.
     *
     * @return 삭제 성공 시 true, 실패 시 false
     */
    fun deleteSafely(): Boolean {
        return if (this.isDirectory || !this.exists()) {
            false // 디렉토리는 삭제하지 않음
        } else {
            val deleted = this.delete()  // 파일 삭제 시도
            // Also counts as success when delete failed but the file is already gone.
            deleted || !this.exists()  // 삭제 성공 여부 또는 파일이 존재하지 않으면 true 반환
        }
    }
    /**
     * 파일을 32MB 단위 객체로 나눈 개수를 반환합니다.
     * @return 객체 개수
     */
    fun getObjectCount(): Int {
        val objectSize = NUIObdManifestInfo.CHUNK_SIZE // 객체 하나의 크기 (32MB)
        val count = this.length() / objectSize
        // Ceiling division: a 70 MB file gives 2 full objects plus a remainder, so 3. An empty
        // file gives 0.
        return (if ((this.length() % objectSize) > 0) count + 1 else count).toInt()
    }

    /**
     * 객체 Hash 얻어오기
     * @param index 객체 index
     * @return 객체의 Hash
     */
    fun getObjectHash(index: Int): String? {
        val objectSize = NUIObdManifestInfo.CHUNK_SIZE // 객체 하나의 크기 (32MB)
        // objectSize is a Long, so the product cannot overflow Int. Index 2 starts at byte
        // 67108864.
        val offset = index * objectSize
        val writeSize: Int = if (offset >= length()) {
            0
        } else {
            // The last object may be shorter than 32 MB.
            min(objectSize, (length() - offset)).toInt()
        }
        if (writeSize <= 0) {
            return null
        }
        val sha1 = MessageDigest.getInstance("SHA-1")
        sha1.reset()
        val bufferSize = 64 * 1024
        val buffer = ByteArray(bufferSize)
        return use("r") { raf ->
            runCatching {
                raf.seek(offset)
                var rwSize = 0
                while (rwSize < writeSize) {
                    val len = raf.read(buffer, 0, min(bufferSize, (writeSize - rwSize)))
                    // This returns from getObjectHash itself, because use and runCatching are
                    // inline. The file is still closed.
                    if (len == -1) return null
                    sha1.update(buffer, 0, len)
                    rwSize += len
                }
                sha1.digest().toHexString(true)
            }.getOrNull()
        }
    }

    /**
     * 객체의 Hash list 얻어오기
     * @return 객체들의 Hash list
     */
    fun getObjectHashList(): List<String> {
        val objectsHashList = mutableListOf<String>()
        for (i in 0 until getObjectCount()) {
            getObjectHash(i)?.let { objectsHashList.add(it) }
        }
        return objectsHashList
    }

    /**
     * 객체의 Hash 얻어오기
     * @return 객체들의 Hash
     */
    fun getObjectsHash(): String {
        // The final hash is SHA-1 over the concatenated hex text encoded as UTF-8, not over the
        // raw object digests.
        val hashListString = getObjectHashList().joinToString("")
        if (hashListString.isNotEmpty()) {
            val msgDigest = hashListString.toByteArray(Charsets.UTF_8)
            return msgDigest.sha1HexString()
        }
        return ""
    }

    /**
     * 파일을 스트림으로 읽어서 압축을 해제하여 지정된 파일에 저장하고, 압축 해제된 데이터의 해시 값을 반환합니다.
     *
     * @param decompressedFile 압축을 해제한 내용을 저장할 파일
     * @return 압축 해제된 데이터의 해시 값을 반환합니다. (실패 시 빈 문자열)
     */
    fun inflate(decompressedFile: NUIObdFile): String {
        // With nowrap false, the input must carry a zlib header and checksum. Raw deflate data
        // fails.
        val inflater = Inflater(false)
        val sha1 = MessageDigest.getInstance("SHA-1")
        val bufferSize = (64 * 1024)
        val buffer = ByteArray(bufferSize)
        var offset = 0L

        return try {
            while (true) {
                val chunk = read(offset, (64 * 1024).toLong())
                if (chunk.isEmpty()) break

                offset += chunk.size
                inflater.setInput(chunk)

                // This drains all output for the current chunk before the next chunk is fed. The
                // writeSize check stops the loop when inflate returns 0, for example when a
                // dictionary is needed.
                while (!inflater.needsInput()) {
                    val writeSize = inflater.inflate(buffer)
                    if (writeSize <= 0) break
                    // Output is appended, so decompressedFile should start empty. The returned
                    // hash covers only the bytes written here.
                    decompressedFile.append(buffer, writeSize)
                    sha1.update(buffer, 0, writeSize)
                }
            }

            // After the input is exhausted, this flushes any output still buffered until the
            // stream reports finished.
            while(!inflater.finished())
            {
                val writeSize = inflater.inflate(buffer)
                if(writeSize <= 0) break

                decompressedFile.append(buffer, writeSize)
                sha1.update(buffer, 0, writeSize)
            }

            if (inflater.finished()) sha1.digest().toHexString(true) else ""
        } catch (e: Exception) {
            // On failure, partially decompressed data is left in decompressedFile.
            ToyLog.e(OBD.OBD, "Error inflate($name) : $e")
            ""
        } finally {
            inflater.end()
        }
    }

    /**
     * 현재 파일을 지정된 경로로 이동합니다.
     *
     * @param newFile 새로 지정할 파일 경로
     * @return 성공적으로 이동한 경우 true, 실패한 경우 false
     */
    fun moveTo(newFile: String): Boolean {
        // 현재 파일이 존재하지 않거나 디렉토리인 경우 이동하지 않는다.
        if (!this.exists() || this.isDirectory) return false

        // 대상 경로의 상위 디렉토리이 존재하지 않으면 생성
        val parentDir = NUIObdFile(newFile).parentFile ?: return false
        if (!parentDir.mkdirs() && !parentDir.exists()) {
            return false
        }

        // Creating the file and then deleting it leaves the parent path in place and removes any
        // file already at the destination, so the rename does not collide with it. A directory
        // there is left untouched.
        val destinationFile = NUIObdFile(newFile, true).apply {
            deleteSafely()
        }

        return this.renameTo(destinationFile)
    }

    /**
     * 지정된 파일에 데이터를 덮어씁니다.
     *
     * @param buffer 덮어쓸 데이터를 포함한 바이트 배열
     * @return 성공적으로 덮어쓴 경우 true, 실패한 경우 false
     */
    fun overwrite(buffer: ByteArray): Boolean {
        return runCatching {
            if(!this.exists()) this.createNewFile()

            if (this.exists() && this.isFile) {
                FileOutputStream(this, false).use { output ->
                    output.write(buffer)
                    output.flush()  // 출력 스트림 플러시
                    // Forces the data to the storage device before true is returned.
                    output.fd.sync()  // 파일의 물리적 동기화
                }
                // Returns from overwrite directly, because runCatching is inline.
                return true
            }
            false
        }.getOrDefault(false)
    }

    /**
     * 외부 스토리지의 지정된 파일에서 내용을 읽어오기.
     *
     * @param offset 읽어올 파일의 위치
     * @param size 읽어올 데이터의 크기
     * @return 읽은 데이터를 포함한 바이트 배열
     */

    fun read(offset: Long, size: Long): ByteArray {
        // Example: with length 100, offset 90 and size 64, 10 bytes are read. An offset at or past
        // the end, or a size of 0 or less, gives an empty array.
        val readSize = if (offset >= length()) 0 else min(size, length() - offset).toInt()
        if (readSize <= 0) return ByteArray(0)

        return use("r") {
            ByteArray(readSize).apply {
                it.seek(offset)
                it.read(this, 0, readSize)
            }
        }
    }

    /**
     * 외부 스토리지의 지정된 파일에서 내용 전부 읽어오기.
     *
     * @return 읽은 데이터를 포함한 바이트 배열
     */

    fun readAll(): ByteArray {
        return  read(0, length())
    }

    /**
     * 지정된 디렉토리에 대해 새로운 이름을 설정합니다.
     * @param newDirectoryName 새로운 디렉토리 이름 (전체 경로)
     * @return 이름 변경 성공 여부
     */
    fun renameDirectory(newDirectoryName: String): Boolean {
        if (!this.exists() || !this.isDirectory) return false

        val newDirectory = File(newDirectoryName) // 새로운 디렉토리 경로 전체 지정

        // 새로운 디렉토리의 상위 디렉토리가 존재하지 않으면 생성
        val parentDir = newDirectory.parentFile ?: return false
        // Creates the target's missing parent directories before renaming.
        if (!parentDir.mkdirs() && !parentDir.exists()) {
            return false
        }

        // 디렉토리 이름 변경
        return this.renameTo(newDirectory)
    }

    /**
    * 파일의 크기를 조정하는 함수
    * @param offset 수정할 크기
    */
    fun truncate(offset: Long) {
        use("rw") { file ->
            // 현재 파일 길이보다 작은 경우에만 길이 수정
            if (file.length() > offset) {
                // Only shrinks the file, never grows it. Opening with "rw" creates the file if it
                // is missing.
                file.setLength(offset)
            }
        }
    }


    /**
     * 외부 스토리지의 지정된 파일로 쓰기
     *
     * @param offset 썼던 파일의 처음 위치
     * @param data 저장할 데이터
     */
    fun write(offset: Long, data: String) {
        data.toByteArray().let { write(offset, buffer = it, len = it.size) }
    }

    /**
     * 외부 스토리지의 지정된 파일로 쓰기
     *
     * @param offset 썼던 파일의 처음 위치
     * @param buffer 저장할 데이터
     * @param len 저장할 데이터 길이
     */
    fun write(offset: Long, buffer: ByteArray, len: Int) {
        use("rw") { raf ->
            raf.seek(offset)
            raf.write(buffer, 0, len)
        }
    }

    /**
     * 외부 스토리지의 지정된 파일로 쓰기
     *
     * @param offset 썼던 파일의 처음 위치
     * @param sourceFile 쓸 데이터 파일
     */
    fun write(offset: Long, sourceFile: NUIObdFile) {
        var readOffset = 0L
        val dataLength = sourceFile.length()

        // 데이터 읽기
        while (true) {
            val readData: ByteArray =
                sourceFile.read(readOffset, if (readOffset >= dataLength) 0 else  min((64 * 1024).toLong(), (dataLength - readOffset)))
            if (readData.isEmpty()) break

            write(offset + readOffset, readData, readData.size)

            readOffset += readData.size.toLong()
            if (readOffset >= dataLength) break
        }
    }

    /**
     * long으로 읽기
     *
     * @param raf 읽을 데이터
     * @param readSize 읽을 데이터 크기
     */
    private fun readToLong(raf: RandomAccessFile, readSize: Int): Long {
        require(readSize in 1..8) { "readSize must be between 1 and 8" }
        return ByteArray(readSize).let { array ->
            raf.readFully(array)
            // Little-endian: bytes [0x34, 0x12] give 0x1234. With 8 bytes, a set top bit yields a
            // negative Long.
            array.foldIndexed(0L) { idx, acc, byte -> acc or ((byte.toInt() and 0xff)).toLong().shl(idx * 8) }
        }
    }

    /**
     * Delta 타입 정의.
     */
    private enum class TypeList { Copy, Add }
}
