/*
 * Tests the Excel template endpoints through MockMvc against three sheet designs seeded in setUp.
 * Designs T_XLS_A and T_XLS_B point at sheets A and B of one workbook, and T_XLS_C points at a
 * different workbook. setUp also writes a template workbook into the configuration folder. The
 * tests check design consistency, export table rows into that template, import a generated
 * workbook through the T_XLS_A callback, and fetch the file of refused rows. The static counter in
 * Callback is how a test sees what the import passed to afterCallback.
 */
package ths.jdp.eform.web.components.excel;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MvcResult;

import ths.jdp.ContextTestBase;
import ths.jdp.custom.util.res.Path;
import ths.jdp.eform.service.components.excel.ExcelImportCallbackInterface;
import ths.jdp.eform.service.components.excel.model.ImportCallbackProp;
import ths.jdp.util.JsonUtil;

public class ExcelTemplateControllerTest extends ContextTestBase {

    /** adds the request's "batch" to each row; batch "fail" stops the import */
    public static class Callback implements ExcelImportCallbackInterface {
        /**
         * Static, so the test can read the count whatever Callback instance the import ran.
         */
        static int afterRows;

        public ImportCallbackProp beforeCallback(ImportCallbackProp prop) throws Exception {
            // The message of this exception comes back as the upload's errorMessage, and T_XLS_A
            // stays empty (see refusesWrongFilesNamesAndCallbacks).
            if ("fail".equals(prop.getVariables().get("batch"))) {
                throw new Exception("batch refused");
            }
            // The BATCH key matches the BATCH column of T_XLS_A, so the stored row carries the
            // batch, e.g. "x|5|b1" for batch b1.
            for (Map<String, Object> row : prop.getDataList()) {
                row.put("BATCH", prop.getVariables().get("batch"));
            }
            return prop;
        }

        public ImportCallbackProp afterCallback(ImportCallbackProp prop) {
            // The import test expects 2 here, the two data rows of sheet A, although one of them
            // is refused by the table.
            afterRows = prop.getDataList().size();
            return prop;
        }
    }

    @Before
    public void setUp() throws Exception {
        // CREATE IF NOT EXISTS followed by DELETE keeps the tables between tests but empties them.
        // NAME NOT NULL is what refuses the uploaded row that has only an ID.
        jdbc.execute("CREATE TABLE IF NOT EXISTS T_XLS_A (ID VARCHAR(8) PRIMARY KEY, NAME VARCHAR(32) NOT NULL, AMOUNT INT, BATCH VARCHAR(8))");
        jdbc.execute("CREATE TABLE IF NOT EXISTS T_XLS_B (CODE VARCHAR(8) PRIMARY KEY, TITLE VARCHAR(32))");
        jdbc.execute("DELETE FROM T_XLS_A");
        jdbc.execute("DELETE FROM T_XLS_B");
        // Only designs whose id starts with T_XLS_ are removed, so other design rows in the shared
        // table are untouched.
        jdbc.execute("DELETE FROM JDP_EFORM_EXCELSHEETS WHERE DESIGERID LIKE 'T_XLS_%'");
        String insert = "INSERT INTO JDP_EFORM_EXCELSHEETS (DESIGERID, EXCELNAME, SHEETNAME, STARTROW, TABLENAME, COLUMNNAMES, CALLBACKCLASS) VALUES (?,?,?,?,?,?,?)";
        // STARTROW 1 puts data right under the header in row 0, and the column order
        // ID,NAME,AMOUNT maps to cells 0, 1 and 2.
        jdbc.update(insert, "T_XLS_A", "t_xls.xlsx", "A", 1, "T_XLS_A", "ID,NAME,AMOUNT", Callback.class.getName());
        // Starts at row 2, and its column list contains a space after the comma.
        jdbc.update(insert, "T_XLS_B", "t_xls.xlsx", "B", 2, "T_XLS_B", "CODE, TITLE", null);
        // Same sheet name and table as T_XLS_A but a different EXCELNAME, which makes the pair
        // T_XLS_A,T_XLS_C a mixed request.
        jdbc.update(insert, "T_XLS_C", "other.xlsx", "A", 1, "T_XLS_A", "ID", null);
        // Row 0 of A and row 1 of B hold text, so the export test can see that cells above each
        // start row survive.
        Workbook template = new XSSFWorkbook();
        template.createSheet("A").createRow(0).createCell(0).setCellValue("id");
        template.createSheet("B").createRow(1).createCell(0).setCellValue("code");
        // The export reads the template from this folder, so it must exist before the workbook is
        // written.
        new java.io.File(Path.CONF_PATH + "eform/excel").mkdirs();
        try (OutputStream out = new FileOutputStream(Path.CONF_PATH + "eform/excel/t_xls.xlsx")) {
            template.write(out);
        }
    }

    private String check(String ids) throws Exception {
        String json = mvc.perform(get("/eform/exceltemplate/checkdownload").param("desigerid", ids))
                .andReturn().getResponse().getContentAsString();
        // Only returnMessage of the JSON reply is compared.
        return (String) JsonUtil.toObject(json, Map.class).get("returnMessage");
    }

    @Test
    public void checksDesigns() throws Exception {
        assertEquals("OK", check("T_XLS_A,T_XLS_B"));
        assertEquals("模版指定的SHEET属于不同Excel", check("T_XLS_A,T_XLS_C"));
        // The message for an unknown design is checked by prefix only.
        assertTrue(check("T_XLS_NONE").startsWith("模版不存在"));
    }

    @Test
    public void downloadsTableRowsIntoTemplate() throws Exception {
        // Row 2 leaves AMOUNT NULL, so only row 1's amount is checked as a number.
        jdbc.update("INSERT INTO T_XLS_A (ID, NAME, AMOUNT) VALUES ('1', 'x', 5), ('2', 'y', NULL)");
        jdbc.update("INSERT INTO T_XLS_B (CODE, TITLE) VALUES ('c1', 't1')");
        MvcResult result = mvc.perform(get("/eform/exceltemplate/download").param("desigerid", "T_XLS_A,T_XLS_B"))
                .andExpect(header().string("Content-disposition", "attachment; filename=t_xls.xlsx")).andReturn();
        Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(result.getResponse().getContentAsByteArray()));
        Sheet a = workbook.getSheet("A");
        assertEquals("id", a.getRow(0).getCell(0).getStringCellValue());
        // Record 1 lands in row 1 because STARTROW is 1, and NAME sits in cell 1 as the second
        // listed column.
        assertEquals("x", a.getRow(1).getCell(1).getStringCellValue());
        assertEquals(5, a.getRow(1).getCell(2).getNumericCellValue(), 0);
        assertEquals("2", a.getRow(2).getCell(0).getStringCellValue());
        // Sheet B starts at row 2 and TITLE is its second column, hence row 2, cell 1.
        assertEquals("t1", workbook.getSheet("B").getRow(2).getCell(1).getStringCellValue());
    }

    /**
     * Sheet A has a full row 1 ("1", "x", 5) and a row 2 with only an ID. Sheet B has rows 2 and 3
     * with a CODE only, so both get a null TITLE.
     */
    private static MockMultipartFile excel(String name) throws Exception {
        Workbook workbook = new XSSFWorkbook();
        Sheet a = workbook.createSheet("A");
        a.createRow(0).createCell(0).setCellValue("id");
        Row row = a.createRow(1);
        row.createCell(0).setCellValue("1");
        row.createCell(1).setCellValue("x");
        row.createCell(2).setCellValue(5);
        a.createRow(2).createCell(0).setCellValue("2");
        Sheet b = workbook.createSheet("B");
        for (int i = 2; i < 4; i++) {
            b.createRow(i).createCell(0).setCellValue("c" + i);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        // "excelfile" is the multipart field name, and name is the original filename whose suffix
        // the upload checks.
        return new MockMultipartFile("excelfile", name, null, out.toByteArray());
    }

    private Map<?, ?> upload(String name, String batch) throws Exception {
        String json = mvc.perform(multipart("/eform/exceltemplate/upload").file(excel(name))
                .param("desigerid", "T_XLS_A,T_XLS_B").param("batch", batch))
                .andReturn().getResponse().getContentAsString();
        return JsonUtil.toObject(json, Map.class);
    }

    @Test
    public void importsRowsAndReturnsRefusedOnes() throws Exception {
        Map<?, ?> result = upload("in.xlsx", "b1");
        // checked is false because one row of sheet A was refused.
        assertEquals(false, result.get("checked"));
        assertTrue(String.valueOf(result.get("errorMessage")).startsWith("1行"));
        // CONCAT_WS succeeds only if exactly one row was stored, and that row carries the batch
        // added by Callback.
        assertEquals("x|5|b1", jdbc.queryForObject("SELECT CONCAT_WS('|', NAME, AMOUNT, BATCH) FROM T_XLS_A", String.class));
        assertEquals(2, Callback.afterRows);
        assertEquals(Integer.valueOf(2), jdbc.queryForObject("SELECT COUNT(*) FROM T_XLS_B WHERE TITLE IS NULL", Integer.class));

        // The errorTempFileName from the upload reply names a workbook of the refused rows. Its
        // sheet A row 1 holds the row with ID "2".
        byte[] error = mvc.perform(get("/eform/exceltemplate/downloaderror").param("errorTempFileName", (String) result.get("errorTempFileName")))
                .andExpect(status().isOk()).andReturn().getResponse().getContentAsByteArray();
        Row row = WorkbookFactory.create(new ByteArrayInputStream(error)).getSheet("A").getRow(1);
        assertEquals("2", row.getCell(0).getStringCellValue());
        // Cell 4 must mention NAME, the NOT NULL column the row left empty.
        assertTrue(row.getCell(4).getStringCellValue().contains("NAME"));
    }

    @Test
    public void refusesWrongFilesNamesAndCallbacks() throws Exception {
        assertEquals("请上传后缀为xlsx或xls的Excel文件", upload("in.txt", "b1").get("errorMessage"));
        assertEquals("batch refused", upload("in.xlsx", "fail").get("errorMessage"));
        // Neither refused upload stored a row.
        assertEquals(Integer.valueOf(0), jdbc.queryForObject("SELECT COUNT(*) FROM T_XLS_A", Integer.class));
        // A name that climbs out of the folder with "../" is answered with 400.
        mvc.perform(get("/eform/exceltemplate/downloaderror").param("errorTempFileName", "../../x.xlsx"))
                .andExpect(status().isBadRequest());
    }
}
