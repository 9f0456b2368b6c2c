/*
 * Renders menu pages configured by MenuXml files. main and tabInfo load the named config, fill its
 * declared parameters from the request and from SQL through parseParamMap, then parse the
 * requested node. In both, parseParam runs before the parameter lists are read, and parse(node)
 * runs after they are filled. main passes the result to a theme-specific view, while tabInfo
 * returns service-built tab data as JSON. The card endpoints forward add, update and delete calls
 * to ListMenuService and answer "success".
 */
package ths.jdp.eform.web.components.menu;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.core.datasource.DBContextHolder;
import ths.jdp.core.model.FormModel;
import ths.jdp.util.Tool;
import ths.jdp.eform.service.EformService;
import ths.jdp.eform.service.components.menu.ListMenuService;
import ths.jdp.eform.service.components.menu.MenuXml;

@Controller
public class ListMenuController {
	/**
	 * Only used to run SQL-format parameters in parseParamMap.
	 */
	@Autowired
	private EformService eformService;
	@Autowired
	private ListMenuService listMenuService;

	/**
	 * XML配置格式
	 * 
	 * @param formModel
	 * @param request
	 * @param paramMap
	 *            xmlname：xml配置文件名称；node：查找的节点Id；theme：主题
	 * @return
	 */
	@RequestMapping("/menu/main")
	public ModelAndView main(FormModel formModel, HttpServletRequest request, @RequestParam Map<String, String> paramMap) throws Exception {

		String xmlname = paramMap.get("xmlname");
		String node = paramMap.get("node");
		String theme = paramMap.get("theme");

		// 如果没有配置xml,那就使用默认的
		if (Tool.isNull(xmlname)) {
			// main falls back to "demo", while tabInfo below falls back to "demo.xml".
			xmlname = "demo";
		}
		MenuXml menuXml = new MenuXml(xmlname);
		menuXml.parseParam();
		parseParamMap(request, menuXml.getParamList(), menuXml.getParamMap());

		menuXml.parse(node);

		menuXml.getCaseList();

		// 当前节点
		Map<String, String> nodeMap = menuXml.getNodeMap();
		// 顶部条信息
		Map<String, Object> topBarMap = new HashMap();
		// Only the first top bar entry is shown; with none, the view gets an empty map.
		ArrayList<Map> topBarList = menuXml.getTopBarList();
		if (!topBarList.isEmpty()) {
			topBarMap.putAll(topBarList.get(0));
		}

		// The theme value becomes a folder in the view path, for example theme "dark" gives
		// /eform/components/menu/dark/main.
		String view = "default"; // 默认主题
		if (!Tool.isNull(theme)) {
			view = theme;
		}
		/** 页面属性处理 */
		ModelAndView result = new ModelAndView("/eform/components/menu/" + view + "/main");

		// 页面变量
		result.addObject("paramMap", paramMap);
		result.addObject("topBar", topBarMap);
		result.addObject("menuXml", menuXml);
		result.addObject("nodeMap", nodeMap);
		result.addObject("form", formModel.getForm());
		return result;
	}

	@RequestMapping("/menu/tabInfo")
	@ResponseBody
	public String tabInfo(HttpServletRequest request, String topCard, String tab, String xmlname, String node) throws Exception {
		// Without a tab, no config is loaded and the response is "{}".
		Map tabMap = new HashMap();
		if (!Tool.isNull(tab)) {
			if (Tool.isNull(xmlname)) {
				xmlname = "demo.xml";
			}
			MenuXml menuXml = new MenuXml(xmlname);
			menuXml.parseParam();
			parseParamMap(request, menuXml.getParamList(), menuXml.getParamMap());

			menuXml.parse(node);

			tabMap = listMenuService.tabInfo(menuXml, topCard, tab);
		}

		ObjectMapper mapper = new ObjectMapper();
		return mapper.writeValueAsString(tabMap);
	}

	@RequestMapping("/menu/card/add/sameLevel")
	@ResponseBody
	public String addSameLevelCard(HttpServletRequest request, String xmlName, String curCard, String addCardName, String addCardImage)
			throws Exception {
		// Answers "success" whenever the service call returns; any exception propagates to Spring.
		listMenuService.addSameLevelCard(xmlName, curCard, addCardName, addCardImage);
		return "success";

	}

	@RequestMapping("/menu/card/add/nextLevel")
	@ResponseBody
	public String addNextLevelCard(HttpServletRequest request, String xmlName, String curCard, String addCardName, String addCardImage)
			throws Exception {
		listMenuService.addNextLevelCard(xmlName, curCard, addCardName, addCardImage);
		return "success";

	}

	@RequestMapping("/menu/card/update")
	@ResponseBody
	public String updateCard(HttpServletRequest request, String xmlName, String curCard, String updateCardName, String updateCardImage)
			throws Exception {
		listMenuService.updateCard(xmlName, curCard, updateCardName, updateCardImage);
		return "success";

	}

	@RequestMapping("/menu/card/delete")
	@ResponseBody
	public String deleteCard(HttpServletRequest request, String xmlName, String curCard) throws Exception {
		listMenuService.deleteCard(xmlName, curCard);
		return "success";

	}

	@RequestMapping("/menu/add/nextLevel")
	public String addNextLevelCard(String curCard, String topCard, String cardName, String cardImage) {

		return "success";
	}

	/**
	 * Runs in two passes so SQL can refer to values the first pass resolved. In the first pass,
	 * each param writes its place key: request format takes the named request parameter or falls
	 * back to content, place "ctx" is always the context path plus "/", and other formats store
	 * null. For example, {format=request,name=id,place=id,content=1} with no id in the request
	 * gives id=1.
	 */
	private void parseParamMap(HttpServletRequest request, ArrayList<Map> paramList, Map<String, Object> paramMap) throws Exception {
		for (Map param : paramList) {
			String type = (String) param.get("format");
			String name = (String) param.get("name");
			String place = (String) param.get("place");
			Object paramValue = null;
			if ("request".equalsIgnoreCase(type)) {
				paramValue = request.getParameter(name) == null ? param.get("content") : request.getParameter(name);
			}

			if ("ctx".equals(place)) {
				paramValue = request.getContextPath() + "/";
			}
			paramMap.put(place, paramValue);
		}

		// SQL params run in list order, so a later query can use columns merged in by an earlier
		// one.
		for (Map param : paramList) {
			// 设置SQL型参数
			String type = (String) param.get("format");
			if ("sql".equalsIgnoreCase(type)) {
				String dataSource = (String) param.get("map");
				String sql = (String) param.get("content");
				// Placeholders are filled from paramMap; the first row's columns are merged under
				// their column names, not under place.
				sql = MenuXml.repram(paramMap, sql);
				if (!Tool.isNull(sql)) {
					try {
						if (!Tool.isNull(dataSource)) {
							DBContextHolder.setDataSource(dataSource);
						}
						List<Map<String, Object>> resultList = eformService.getListFromSql(sql);
						if (resultList != null && !resultList.isEmpty()) {
							paramMap.putAll(resultList.get(0));
						}
					} catch (Exception e) {
						// A failing query is printed and skipped, so the remaining params are
						// still processed.
						e.printStackTrace();
					} finally {
						// Resets the data source even after an error, so the next query on this
						// thread does not run against the switched source.
						DBContextHolder.setDefaultSource();
					}
				}
			}

		}
	}

	@RequestMapping("/menu/formMul")
	public ModelAndView formMul(FormModel formModel, @RequestParam Map<String, Object> queryMap) {
		ModelAndView result = new ModelAndView("/eform/components/menu/formMul");
		result.addObject("form", formModel.getForm());
		// Query parameters are added after the form, so a parameter named "form" replaces it;
		// listSimple adds them in the reverse order, so there the form wins.
		result.addAllObjects(queryMap);
		return result;
	}

	@RequestMapping("/menu/list-simple")
	public ModelAndView listSimple(FormModel formModel, @RequestParam Map<String, Object> queryMap) {
		ModelAndView result = new ModelAndView("/eform/components/menu/list-simple");

		result.addAllObjects(queryMap);
		result.addObject("form", formModel.getForm());
		return result;
	}

	@RequestMapping("/menu/right")
	public ModelAndView openMenu() {
		// Fixed view with no model data.
		ModelAndView mv = new ModelAndView("eform/components/menu/drawer_black_lr/right");
		return mv;
	}
}
