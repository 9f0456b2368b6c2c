/*
 * Tests the chunked uploader and the file endpoints through MockMvc. For the whole class,
 * jdp.eform.file.path points at a temporary folder, and JDP_EFORM_FILE rows whose BUSINESS_KEY
 * starts with UP are cleared before each test. An upload begins at getBreakPoint, which returns a
 * pkId whose record has status "0". Chunks are then posted under the file's md5, chunk/check says
 * whether a chunk is present, and chunk/merge starts a merge that the tests poll until the status
 * leaves "0". Files made by stored already have status "1" and feed the list, download, preview,
 * conversion, business-key and delete tests.
 */
package ths.jdp.eform.web.components.uploader;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

import ths.jdp.ContextTestBase;
import ths.jdp.eform.api.FileApi;
import ths.jdp.util.JsonUtil;
import ths.jdp.util.PKUtil;

@SuppressWarnings("rawtypes")
public class UploaderControllerTest extends ContextTestBase {

    /**
     * Created once per class and deleted with its contents after all tests.
     */
    private static File dir;

    @BeforeClass
    public static void folder() throws Exception {
        dir = Files.createTempDirectory("uploader").toFile();
        // Set with a trailing slash; worksWithAFolderSettingWithoutTrailingSlash swaps in the bare
        // form and restores this one.
        System.setProperty("jdp.eform.file.path", dir.getPath() + "/");
        // This value is what conversionSuffix returns as kkFileViewUrl for a mobile User-Agent.
        System.setProperty("jdp.kkfileview.mobile.url", "http://localhost:8012/mobile");
    }

    @AfterClass
    public static void clear() throws Exception {
        System.clearProperty("jdp.eform.file.path");
        System.clearProperty("jdp.kkfileview.mobile.url");
        FileUtils.deleteDirectory(dir);
    }

    @Before
    public void clean() {
        // Every test uses keys starting with UP, so this clears all rows the tests create.
        jdbc.update("DELETE FROM JDP_EFORM_FILE WHERE BUSINESS_KEY LIKE 'UP%'");
    }

    /**
     * Asserts HTTP 200 before parsing the body as a JSON object.
     */
    private Map<?, ?> json(MockHttpServletRequestBuilder request) throws Exception {
        return JsonUtil.toObject(mvc.perform(request).andExpect(status().isOk()).andReturn().getResponse().getContentAsString(), Map.class);
    }

    private String fileStatus(String fileId) {
        List<String> list = jdbc.queryForList("SELECT FILE_STATUS FROM JDP_EFORM_FILE WHERE FILE_ID = ?", String.class, fileId);
        // null means the record does not exist, which the delete tests rely on.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Polls up to 100 times, 100 ms apart, while the status still equals from. A missing row reads
     * as "null" through String.valueOf and ends the wait. After about 10 s the current status is
     * returned unchanged.
     */
    private String waitStatus(String fileId, String from) throws Exception {
        for (int i = 0; i < 100 && from.equals(String.valueOf(fileStatus(fileId))); i++) {
            Thread.sleep(100);
        }
        return fileStatus(fileId);
    }

    private String stored(String fileId, String name, String suffix, String key, byte[] bytes) throws Exception {
        // The file is written as <fileId>.jdpf in the folder, and the row's FILE_PATH uses the
        // {jdp.eform.file.path} placeholder to reach it.
        FileUtils.writeByteArrayToFile(new File(dir, fileId + ".jdpf"), bytes);
        jdbc.update("INSERT INTO JDP_EFORM_FILE (FILE_ID, FILE_NAME, FILE_PATH, FILE_SUFFIX, BUSINESS_KEY, FILE_STATUS) VALUES (?, ?, ?, ?, ?, '1')",
                fileId, name, "{jdp.eform.file.path}/" + fileId + ".jdpf", suffix, key);
        return fileId;
    }

    private MockHttpServletRequestBuilder start(String md5, String key) {
        // Declares a 5-byte a.txt, which chunkSize 3 splits into chunks 0 and 1.
        return post("/eform/uploader/getBreakPoint").param("name", "a.txt").param("size", "5").param("fileMd5", md5)
                .param("businessKey", key).param("inputFileId", "att");
    }

    private MockHttpServletRequestBuilder chunk(String md5, String pkId, int chunk, String text) {
        // The part has no original filename; the name parameter supplies it.
        return multipart("/eform/uploader").file(new MockMultipartFile("file", text.getBytes())).param("name", "a.txt")
                .param("fileMd5", md5).param("pkId", pkId).param("chunk", "" + chunk).param("chunkSize", "3");
    }

    @Test
    public void uploadsChunksMergesResumesAndReplaces() throws Exception {
        String md5 = PKUtil.uuid();
        String pkId = (String) json(start(md5, "UPA")).get("pkId");
        // A new upload's record keeps status "0" until a merge ends.
        assertEquals("0", fileStatus(pkId));
        // the file a merge thread left when it ended: the next thread merges afresh
        FileUtils.writeStringToFile(new File(dir, pkId + ".jdpf"), "abc", "UTF-8");
        // Asks for chunk 0 at size 3: "false" before it is sent, "true" after.
        MockHttpServletRequestBuilder check = post("/eform/uploader/chunk/check").param("fileMd5", md5).param("chunk", "0").param("chunkSize", "3");
        mvc.perform(check).andExpect(content().string("false"));
        mvc.perform(chunk(md5, pkId, 0, "abc")).andExpect(content().string("success"));
        mvc.perform(chunk(md5, pkId, 1, "de")).andExpect(content().string("success"));
        mvc.perform(check).andExpect(content().string("true"));

        // an unfinished upload whose chunk folder exists is resumed
        Map<?, ?> resumed = json(start(md5, "UPA").param("breakPoints", "/nowhere/;" + dir.getPath() + "/")
                .param("breakFileids", "x;" + pkId).param("breakFileMd5s", md5 + ";" + md5));
        assertEquals(pkId, resumed.get("pkId"));
        assertEquals(dir.getPath() + "/", resumed.get("breakPoint"));

        // The first merge answers code 1. The result replaces the stale "abc" with "abcde" and
        // removes the md5 chunk folder. A second merge has nothing left and answers code 0.
        assertEquals(1, json(post("/eform/uploader/chunk/merge").param("fileMd5", md5)).get("code"));
        assertEquals("1", waitStatus(pkId, "0"));
        assertEquals("abcde", FileUtils.readFileToString(new File(dir, pkId + ".jdpf"), "UTF-8"));
        assertFalse(new File(dir, md5).exists());
        assertEquals(0, json(post("/eform/uploader/chunk/merge").param("fileMd5", md5)).get("code"));

        // a second upload with deleteFileBeforeUpload replaces the records of the same keys
        String second = (String) json(start(PKUtil.uuid(), "UPA").param("deleteFileBeforeUpload", "true")).get("pkId");
        // queryForObject fails on more than one row, so this also proves the first UPA record was
        // removed.
        assertEquals(second, jdbc.queryForObject("SELECT FILE_ID FROM JDP_EFORM_FILE WHERE BUSINESS_KEY = 'UPA'", String.class));

        // a name without a dot, kept as the merged file's name
        String plain = PKUtil.uuid();
        String plainId = (String) json(start(plain, "UPA")).get("pkId");
        // useFileName and useFileSuffix make the merged file take this dotless name instead of
        // <pkId>.jdpf.
        mvc.perform(multipart("/eform/uploader").file(new MockMultipartFile("file", "xy".getBytes())).param("name", "notes" + plain)
                .param("fileMd5", plain).param("pkId", plainId).param("chunk", "0").param("chunkSize", "3")
                .param("useFileName", "true").param("useFileSuffix", "true"));
        json(post("/eform/uploader/chunk/merge").param("fileMd5", plain));
        assertEquals("1", waitStatus(plainId, "0"));
        assertEquals("xy", FileUtils.readFileToString(new File(dir, "notes" + plain), "UTF-8"));

        // With only fileMd5, getBreakPoint answers code 0, and the pkId it returns has no record.
        Map<?, ?> failed = json(post("/eform/uploader/getBreakPoint").param("fileMd5", md5));
        assertEquals(0, failed.get("code"));
        assertNull(fileStatus((String) failed.get("pkId")));
    }

    @Test
    public void refusesABreakPointOutsideTheUploadFolder() throws Exception {
        File other = Files.createTempDirectory("elsewhere").toFile();
        String md5 = PKUtil.uuid();
        String pkId = (String) json(start(md5, "UPF")).get("pkId");
        // The chunk is refused with an exception, and nothing is written into the foreign folder.
        assertThrows(Exception.class, () -> mvc.perform(chunk(md5, pkId, 0, "abc").param("breakPoint", other.getPath() + "/")));
        assertEquals(0, other.list().length);
        FileUtils.deleteDirectory(other);
    }

    @Test
    public void worksWithAFolderSettingWithoutTrailingSlash() throws Exception {
        System.setProperty("jdp.eform.file.path", dir.getPath());
        try {
            FileUtils.writeStringToFile(new File(dir, "2020-01-02/d.jdpf"), "dated", "UTF-8");
            String dated = PKUtil.uuid();
            // FILE_PATH here is relative, with a date folder, and must still resolve under the
            // folder setting.
            jdbc.update("INSERT INTO JDP_EFORM_FILE (FILE_ID, FILE_NAME, FILE_PATH, FILE_SUFFIX, BUSINESS_KEY, FILE_STATUS) VALUES (?, 'd.txt', '2020-01-02/d.jdpf', 'txt', 'UPF', '1')", dated);
            mvc.perform(get("/eform/uploader/" + dated + "/download")).andExpect(content().string("dated"));
            String png = stored(PKUtil.uuid(), "a.png", "png", "UPF", new byte[] { 4 });
            mvc.perform(get("/eform/uploader/" + png + "/preview")).andExpect(content().bytes(new byte[] { 4 }));

            String md5 = PKUtil.uuid();
            String pkId = (String) json(start(md5, "UPF")).get("pkId");
            // The placeholder passed as fileDirectory must resolve to the folder, with no slash,
            // and the merge still ends in the folder.
            mvc.perform(chunk(md5, pkId, 0, "ab").param("fileDirectory", "{jdp.eform.file.path}")).andExpect(content().string("success"));
            json(post("/eform/uploader/chunk/merge").param("fileMd5", md5));
            assertEquals("1", waitStatus(pkId, "0"));
            assertEquals("ab", FileUtils.readFileToString(new File(dir, pkId + ".jdpf"), "UTF-8"));
        } finally {
            // Restores the class setting even if an assertion above failed.
            System.setProperty("jdp.eform.file.path", dir.getPath() + "/");
        }
    }

    @Test
    public void listsDownloadsPreviewsAndCopiesForPreview() throws Exception {
        String txt = stored(PKUtil.uuid(), "b.txt", "txt", "UPB", "text".getBytes());
        String png = stored(PKUtil.uuid(), "a.png", "png", "UPB", new byte[] { 1, 2, 3 });

        // Filters by BUSINESS_KEY and orders by FILE_NAME DESC, so b.txt comes before a.png.
        List<Map> files = JsonUtil.json2list(mvc.perform(get("/eform/uploader/files").param("BUSINESS_KEY", "UPB")
                .param("orderBy", "FILE_NAME DESC")).andReturn().getResponse().getContentAsString(), Map.class);
        assertEquals(2, files.size());
        assertEquals("b.txt", files.get(0).get("FILE_NAME"));
        assertEquals("a.png", files.get(1).get("FILE_NAME"));

        // Both the uploader route and the api route must answer with the same attachment header
        // and body. An unknown id makes perform throw.
        for (String url : new String[] { "/eform/uploader/" + txt + "/download", "/eform/api/file/uploader/" + txt + "/download" }) {
            mvc.perform(get(url)).andExpect(header().string("Content-Disposition", "attachment;filename=b.txt"))
                    .andExpect(content().string("text"));
            assertThrows(Exception.class, () -> mvc.perform(get(url.replace(txt, "nope"))));
        }

        // A png is served with an image content type, while previewing a txt throws.
        mvc.perform(get("/eform/uploader/" + png + "/preview")).andExpect(content().contentTypeCompatibleWith("image/png"))
                .andExpect(content().bytes(new byte[] { 1, 2, 3 }));
        assertThrows(Exception.class, () -> mvc.perform(get("/eform/uploader/" + txt + "/preview")));

        // conversionSuffix copies the file to cache/<id>.<suffix> under the folder and returns
        // that name with the preview server settings.
        Map<?, ?> pc = json(get("/eform/uploader/" + txt + "/conversionSuffix"));
        assertEquals(txt + ".txt", pc.get("realFileName"));
        assertEquals("http://localhost:8012/onlinePreview", pc.get("kkFileViewUrl"));
        assertEquals("http://localhost:8012/files/cache/", pc.get("fileServer"));
        assertEquals("3", pc.get("kkFileViewVersion"));
        assertEquals("text", FileUtils.readFileToString(new File(dir, "cache/" + txt + ".txt"), "UTF-8"));
        // An iPhone Mobile User-Agent switches kkFileViewUrl to the mobile address set in
        // folder().
        assertEquals("http://localhost:8012/mobile", json(get("/eform/uploader/" + txt + "/conversionSuffix")
                .header("User-Agent", "Mozilla/5.0 (iPhone) Mobile")).get("kkFileViewUrl"));
        // An unknown id gives code 400 in the body, with HTTP 200 still required by json.
        assertEquals(400, json(get("/eform/uploader/nope/conversionSuffix")).get("code"));
    }

    @Test
    public void apiDownloadClosesTheFileWhenTheResponseCannotBeWritten() throws Exception {
        String id = stored(PKUtil.uuid(), "c.txt", "txt", "UPG", "c".getBytes());
        MockHttpServletResponse response = new MockHttpServletResponse();
        // Makes getOutputStream throw IllegalStateException once the file is open.
        response.setOutputStreamAccessAllowed(false);
        assertThrows(IllegalStateException.class, () -> wac.getBean(FileApi.class).download(id, response));
        String path = new File(dir, id + ".jdpf").getCanonicalPath();
        // Lists the process's open descriptors under /proc/self/fd (Linux only); none may still
        // point at the stored file.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertNotEquals(path, fd.getCanonicalPath());
        }
    }

    @Test
    public void setsBusinessKeyDeletesAndRollsBack() throws Exception {
        String a = stored(PKUtil.uuid(), "a.txt", "txt", "UPX", "a".getBytes());
        String b = stored(PKUtil.uuid(), "b.txt", "txt", "UPX", "b".getBytes());
        String c = stored(PKUtil.uuid(), "c.txt", "txt", "UPX", "c".getBytes());
        // Moves only a and b to the key UPC; c keeps UPX.
        json(get("/eform/uploader/UPC/update").param("fileIds", a + "," + b));
        assertEquals(2, (int) jdbc.queryForObject("SELECT COUNT(*) FROM JDP_EFORM_FILE WHERE BUSINESS_KEY = 'UPC'", Integer.class));

        json(get("/eform/uploader/" + a + "/delete"));
        // Deletion by a single id and by a comma list must each remove both the record and the
        // stored file.
        json(get("/eform/uploader/delete").param("fileIds", b + "," + c));
        for (String id : new String[] { a, b, c }) {
            assertNull(fileStatus(id));
            assertFalse(new File(dir, id + ".jdpf").exists());
        }

        String md5 = PKUtil.uuid();
        String pkId = (String) json(start(md5, "UPD")).get("pkId");
        mvc.perform(chunk(md5, pkId, 0, "ab"));
        // Deleting by md5 must remove the record, the chunk folder and any merged file of that
        // unfinished upload.
        json(get("/eform/uploader/thread/" + md5 + "/delete"));
        assertNull(waitStatus(pkId, "0"));
        assertFalse(new File(dir, md5).exists());
        assertFalse(new File(dir, pkId + ".jdpf").exists());
    }
}
