/*
 * Tests the menu controller over a private copy of demo.xml. Before each test the copy is made in
 * the menu configuration folder under a random name, and it is deleted after, so the demo file
 * itself is never edited. main builds its model from the XML named by xmlname. The card routes
 * rewrite that same file, and the edit tests check their effect by requesting main again and
 * reading the rewritten cards back.
 */
package ths.jdp.eform.web.components.menu;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.test.web.servlet.MvcResult;

import ths.jdp.ContextTestBase;
import ths.jdp.custom.util.res.Path;
import ths.jdp.eform.service.components.menu.MenuXml;

public class ListMenuControllerTest extends ContextTestBase {

    /**
     * The folder from which xmlname resolves to a file; the copy is placed there so xmlname can
     * name it.
     */
    private static final File DIR = new File(Path.CONF_PATH + "eform" + File.separator + "menu");

    private String xml;
    private File file;

    @Before
    public void copyDemo() throws Exception {
        // The "t" prefix and a dash-free UUID give each test its own file name, so tests never
        // share a copy.
        xml = "t" + UUID.randomUUID().toString().replace("-", "");
        file = new File(DIR, xml + ".xml");
        // REPLACE_EXISTING lets the copy succeed even if a file with that name already exists.
        Files.copy(new File("src/main/resources/conf/eform/menu/demo.xml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    @After
    public void removeCopy() {
        file.delete();
    }

    /**
     * The query is appended to the URL, and vars fill URI template placeholders such as {t}, which
     * MockMvc encodes (e.g. "Tést").
     */
    private MvcResult main(String query, Object... vars) throws Exception {
        return mvc.perform(get("/menu/main?xmlname=" + xml + query, vars)).andExpect(status().isOk()).andReturn();
    }

    private List<Map> cards(String query) throws Exception {
        // The cards are the case list of the menuXml model attribute, read after any earlier edits
        // were written.
        return ((MenuXml) main(query).getModelAndView().getModel().get("menuXml")).getCaseList();
    }

    /**
     * Sends the add* and update* parameters together so one helper fits every route. Each route
     * must answer "success", even for an unknown card.
     */
    private void edit(String route, String card, String name, String image) throws Exception {
        mvc.perform(post("/menu/card/" + route).param("xmlName", xml).param("curCard", card)
                .param("addCardName", name).param("addCardImage", image)
                .param("updateCardName", name).param("updateCardImage", image))
                .andExpect(content().string("success"));
    }

    @Test
    public void mainShowsTopBarCardsAndNodeMarks() throws Exception {
        MvcResult r = main("&node=editor&editmode=1&theme=default&title={t}", "Tést");
        Map<String, Object> model = r.getModelAndView().getModel();
        // The view name embeds the theme parameter.
        assertEquals("/eform/components/menu/default/main", r.getModelAndView().getViewName());
        Map topBar = (Map) model.get("topBar");
        assertEquals("Tést", topBar.get("title"));
        // info is a fixed prefix followed by the name of the connected database.
        assertEquals("数据库 " + jdbc.queryForObject("SELECT DATABASE()", String.class), topBar.get("info"));
        List<Map> cards = ((MenuXml) model.get("menuXml")).getCaseList();
        assertEquals("home", cards.get(0).get("key"));
        assertEquals("/menu/list-simple?card=home", cards.get(0).get("url"));
        List<Map> forms = (List<Map>) cards.get(1).get("childElements");
        // editmode=1 from the request is carried into each form's URL.
        assertEquals("/menu/formMul?card=form1&editmode=1", forms.get(0).get("url"));
        Map nodeMap = (Map) model.get("nodeMap");
        // Each list in nodeMap ends with a comma. With node=editor, every card is shown, both
        // forms are editable and only form1 is open.
        assertEquals("home,forms,form1,form2,", nodeMap.get("showKey"));
        assertEquals("form1,form2,", nodeMap.get("editKey"));
        assertEquals("form1,", nodeMap.get("openKey"));

        // default file, request defaults, no node marks, another theme's view
        r = mvc.perform(get("/menu/main").param("theme", "dark")).andReturn();
        assertEquals("/eform/components/menu/dark/main", r.getModelAndView().getViewName());
        model = r.getModelAndView().getModel();
        // Without xmlname the demo file is read, and its title becomes the top-bar title.
        assertEquals("demo.xml", ((MenuXml) model.get("menuXml")).getXmlname());
        assertEquals("演示菜单", ((Map) model.get("topBar")).get("title"));
        assertTrue(((Map) model.get("nodeMap")).isEmpty());
    }

    @Test
    public void tabInfoFindsLeafUnderTopCard() throws Exception {
        // "FORM2" finds form2, so the tab match ignores case. Without editmode the URL gets
        // editmode=0.
        String json = mvc.perform(get("/menu/tabInfo").param("xmlname", xml).param("topCard", "forms").param("tab", "FORM2"))
                .andReturn().getResponse().getContentAsString();
        Map tab = new ObjectMapper().readValue(json, Map.class);
        assertEquals("form2", tab.get("key"));
        assertEquals("表单二", tab.get("name"));
        assertEquals("/menu/formMul?card=form2&editmode=0", tab.get("url"));
        // A leaf under another top card gives "{}", as does naming the top card itself as tab, or
        // giving neither xmlname nor tab.
        mvc.perform(get("/menu/tabInfo").param("xmlname", xml).param("topCard", "home").param("tab", "form2"))
                .andExpect(content().string("{}"));
        mvc.perform(get("/menu/tabInfo").param("xmlname", xml).param("topCard", "forms").param("tab", "forms"))
                .andExpect(content().string("{}"));
        mvc.perform(get("/menu/tabInfo").param("topCard", "forms")).andExpect(content().string("{}"));
    }

    @Test
    public void cardEditsRewriteTheFile() throws Exception {
        // sameLevel inserts right after home, nextLevel adds a child under help, and update
        // renames form2 and sets its image.
        edit("add/sameLevel", "home", "News", "news.png");
        edit("add/nextLevel", "help", "FAQ", "faq.png");
        edit("update", "form2", "Second", "2.png");
        List<Map> cards = cards("&editmode=1");
        assertEquals("home", cards.get(0).get("key"));
        assertEquals("首页", cards.get(0).get("name"));
        Map news = cards.get(1);
        assertEquals("News", news.get("name"));
        assertEquals("news.png", news.get("bgImage"));
        // A new card's URL is a help page addressed by the card's generated key.
        assertEquals("../eodesk/help/help_1.vm?md=" + news.get("key"), news.get("url"));
        assertEquals("forms", cards.get(2).get("key"));
        Map help = cards.get(3);
        assertEquals("group", help.get("cardType"));
        assertEquals("FAQ", ((List<Map>) help.get("childElements")).get(0).get("name"));
        Map second = ((List<Map>) cards.get(2).get("childElements")).get(1);
        assertEquals("Second", second.get("name"));
        assertEquals("2.png", second.get("bgImage"));

        // Removing one of two children keeps the group. Removing the last one drops both cardType
        // and childElements.
        edit("delete", "form1", null, null);
        assertEquals("group", cards("").get(2).get("cardType"));
        edit("delete", "form2", null, null);
        Map forms = cards("").get(2);
        assertNull(forms.get("cardType"));
        assertNull(forms.get("childElements"));

        // For an unknown card every route still answers "success", and the file must stay byte for
        // byte the same.
        byte[] before = Files.readAllBytes(file.toPath());
        for (String route : new String[] { "add/sameLevel", "add/nextLevel", "update", "delete" }) {
            edit(route, "nosuch", "X", "x.png");
        }
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void deletesTheLastChildOfACardWithoutCardType() throws Exception {
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Strips every cardType="group" attribute, so this deletion path starts from a parent that
        // has no cardType.
        Files.write(file.toPath(), text.replace(" cardType=\"group\"", "").getBytes(StandardCharsets.UTF_8));
        edit("delete", "form1", null, null);
        edit("delete", "form2", null, null);
        assertNull(cards("").get(1).get("childElements"));
    }

    @Test
    public void plainPages() throws Exception {
        mvc.perform(get("/menu/formMul").param("card", "form1"))
                .andExpect(view().name("/eform/components/menu/formMul"))
                .andExpect(model().attribute("card", "form1")).andExpect(model().attributeExists("form"));
        mvc.perform(get("/menu/list-simple").param("card", "home"))
                .andExpect(view().name("/eform/components/menu/list-simple")).andExpect(model().attribute("card", "home"));
        // This view name has no leading slash, unlike the others.
        mvc.perform(get("/menu/right")).andExpect(view().name("eform/components/menu/drawer_black_lr/right"));
        // A GET to add/nextLevel only renders the "success" view.
        mvc.perform(get("/menu/add/nextLevel")).andExpect(view().name("success"));
    }
}
