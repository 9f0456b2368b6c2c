/*
 * Loads one menu XML file from the eform/menu configuration folder into a dom4j Document when
 * constructed. The live Document is what findCard searches and saveXml writes back, while parse
 * and parseParam copy it into plain maps and lists. parse turns casecard cards into nested maps
 * plus a key list, and node and topbar elements into attribute maps; it then derives nodeMap for
 * the requested node. Attribute values pass through the {key} substitution in repram only when
 * paramMap is not empty, so setParamMap must come before parse. The lists are appended to, never
 * cleared, so parsing one instance twice duplicates entries.
 */
package ths.jdp.eform.service.components.menu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

import ths.jdp.util.Tool;
import ths.jdp.custom.util.res.Path;

public class MenuXml {
	private String xmlname = ""; 
	private static final String PATH = Path.CONF_PATH + File.separator + "eform" + File.separator + "menu";
	/**
	 * One nested map per top-level card: its attributes plus, when it has children, a
	 * childElements list of the same shape.
	 */
	private ArrayList<Map> caseList = new ArrayList<Map>();
	/**
	 * Every key met while building caseList, in document order with parents before children;
	 * parseRequestNode filters against it.
	 */
	private ArrayList<String> caseKeyList = new ArrayList<String>();
	
	/**
	 * Attribute maps of node elements: all of them when parse gets no node, otherwise only those
	 * whose key matches.
	 */
	private ArrayList<Map> nodeList = new ArrayList<Map>(); 
	/**
	 * Attribute maps of replace elements under param, each with the trimmed element text under
	 * content.
	 */
	private ArrayList<Map> paramList = new ArrayList<Map>(); 
	/**
	 * Values for {key} placeholders in attribute values; when empty, values are copied as read.
	 */
	private Map<String,Object> paramMap = new HashMap<String,Object>();
	private ArrayList<Map> topBarList = new ArrayList<Map>();//头部按钮设置
	/**
	 * After parse with a node, holds showKey, editKey and openKey as comma-terminated key lists,
	 * plus define.
	 */
	private Map<String,String> nodeMap = new HashMap();//请求node
	private Document document = null;
	
	public MenuXml(String xmlname){
		this.xmlname = xmlname;
		document = createDocument();
	}
	
	/**
	 * 创建Document
	 * @return 
	 * Document
	 */
	public Document createDocument(){
		
		// The suffix is added only here; a name set later through setXmlname is saved without it.
		if(!xmlname.endsWith(".xml")){
			xmlname += ".xml";
		}
		String xml = PATH + File.separator + xmlname;
		File xmlfile = menuFile();
		Document document = null;
		// document stays null when the file is missing, resolves outside PATH or fails to parse;
		// parse() and parseParam() return early and findCard() returns null in that case.
		if(xmlfile != null && xmlfile.exists()){
			//若文件存在
			SAXReader reader = new SAXReader();
			try {
				document = reader.read(xmlfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			System.out.println(xml+"文件不存在!");
		}
		return document;
	}
	
	/**
	 * Both paths are made canonical, so a name such as ../other.xml that lands outside PATH yields
	 * null, as does an IOException; createDocument and saveXml both rely on this.
	 */
	private File menuFile(){
		try {
			File base = new File(PATH).getCanonicalFile();
			File file = new File(base, xmlname).getCanonicalFile();
			if(!file.toPath().startsWith(base.toPath())){
				return null;
			}
			return file;
		} catch (IOException e) {
			return null;
		}
	}
	
	public void parse(String node) throws Exception{
		if(document==null) return;
		Element root = document.getRootElement();
		
		Iterator casecardIterator = root.elementIterator("casecard");
		
			while(casecardIterator.hasNext()){
				Element casecardElement = (Element) casecardIterator.next();
				// Only direct card children of each casecard become top-level entries; getAllCases
				// walks everything below them.
				List<Element> elements = casecardElement.elements("card");
				for (Element element : elements) {
					//获取每个标签，
					Map map = new HashMap();
					getAllCases(element,map,caseKeyList);
					caseList.add(map);//最外层
					
				}
			}
		Iterator nodecardIterator = root.elementIterator("nodecard");
		while(nodecardIterator.hasNext()){
			Element nodecardElement = (Element) nodecardIterator.next();
				Iterator nodeIterator = nodecardElement.elementIterator("node");
				//node
				while(nodeIterator.hasNext()){
					Element nodeCardXml = (Element) nodeIterator.next();
					Map map = new HashMap();//暂不考虑node内有子元素的存储
					if(Tool.isNull(node)){
						//返回所有节点，不需要判断
						parseAttribute(nodeCardXml, map);
						nodeList.add(map);
					}else{
						
						// The break leaves only the current nodecard, so each nodecard adds at
						// most one matching node.
						if(node.equals(nodeCardXml.attributeValue("key"))){
							parseAttribute(nodeCardXml, map);
							nodeList.add(map);//最外层
							break;//找到退出
						}
					}
					
				}
		}
			
		//TopBar节点
		Iterator topbarIterator = root.elementIterator("topbar");
		while(topbarIterator.hasNext()){
			Element topbarElement = (Element) topbarIterator.next();
			Map map = new HashMap();
			parseAttribute(topbarElement, map);
			topBarList.add(map);
		}
		
		// Runs last because it reads the nodeList and caseKeyList filled above.
		parseRequestNode(node);
	}
	
	
	/**
	 * Rewrites the whole file pretty-printed as UTF-8; an error is printed and thrown on.
	 */
	public void  saveXml()  {
        try{  
            		OutputFormat format = OutputFormat.createPrettyPrint();
                    format.setEncoding("UTF-8");
                    File xmlfile = menuFile();
                    // The path is resolved again at save time, so a name changed with setXmlname
                    // is written there, and a name outside PATH fails instead of writing.
                    if(xmlfile == null){
                        throw new IOException(PATH + File.separator + xmlname + "文件路径无效!");
                    }
                    XMLWriter output = new XMLWriter(new FileOutputStream(xmlfile),format);
                    output.write(document);
                    output.close();
        }catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
	}

	/**
	 * 获置配置的所有的case
	 * @param element
	 * @param map
	 * @param caseKeyList
	 */
	
	public void getAllCases(Element element,Map map,List<String> caseKeyList) {
		// An element without a key adds null; recursion covers child elements of any name, not
		// only card.
		caseKeyList.add(element.attributeValue("key"));
		parseAttribute(element, map);//解析属性
		List<Element> childElements = element.elements();
		if (childElements == null || childElements.isEmpty()) {
			// 说明无子元素，直接最末端，直接退出
			return;
		}
		ArrayList<Map> childList = new ArrayList<Map>();
		// childElements is put only for elements with children, which is how findTab tells a leaf.
		map.put("childElements", childList);// 子内容
		for (Element childEle : childElements) {
			Map childMap = new HashMap();
			childList.add(childMap);
			getAllCases(childEle,childMap,caseKeyList);
		}
	}

	
	/**
	 * 查找相关card
	 * @param cardKey
	 * @return 
	 * Element
	 */
	public Element findCard(String cardKey){
		if(document==null) return null;
		Element root = document.getRootElement();
		
		Iterator casecardIterator = root.elementIterator("casecard");
		Element findCard = null;
			while(casecardIterator.hasNext()){
				Element casecardElement = (Element) casecardIterator.next();
				List<Element> elements = casecardElement.elements("card");
				for (Element element : elements) {
					//获取每个标签，
					findCard = findCard(cardKey,element);
					if(findCard != null) return findCard;
				}
			}
		return findCard;
		
	}
	
	/**
	 * The element itself is checked before its card children, so the first match in depth-first
	 * document order is returned.
	 */
	private Element findCard(String cardKey,Element parentElement){
		List<Element> elements = parentElement.elements("card");
		//获取每个标签，
		if(cardKey.equals(parentElement.attributeValue("key"))){
			return parentElement;
		}else{
			Element result = null;
			if(elements != null && elements.size()>0){
				for (Element element : elements) {
					result = findCard(cardKey,element);
					if(result != null) break;//找到直接退出
				}
			}
			return result;
		}
	}
	
	/**
	 * 解析param下的replace配置
	 * @throws Exception 
	 * void
	 */
	public void parseParam() throws Exception{
		if(document==null) return;
		Element root = document.getRootElement();
		
		Iterator paramIterator = root.elementIterator("param");
		
			while(paramIterator.hasNext()){
				Element paramElement = (Element) paramIterator.next();
				List<Element> elements = paramElement.elements("replace");
				for (Element element : elements) {
					//获取每个标签，
					Map map = new HashMap();
					parseAttribute(element, map);//解析属性
					// Put after the attributes, so the text replaces any attribute named content.
					map.put("content", element.getTextTrim());
					paramList.add(map);
				}
			}
	}
	
	
	private void parseAttribute(Element element,Map map){
		List<Attribute> attributes = element.attributes();
		//根据paramMap进行转化
		for (Attribute attr : attributes) {
			if(paramMap.isEmpty()){
				//不进行字符串替换
				map.put(attr.getName(), attr.getValue());
			}else{
				String attrValue = attr.getValue();
				attrValue = repram(paramMap, attrValue);
				map.put(attr.getName(), attrValue);
			}
		}
	}
	
	/**
	 * Replaces each {key} placeholder with its value from paramMap, or removes it when Tool.isNull
	 * reports the value empty; e.g. editmode mapped to 1 turns help_{editmode}.vm into help_1.vm.
	 * A null map or empty attrValue is returned unchanged.
	 */
	public static String repram(Map<String,Object> paramMap,String attrValue){
		if(paramMap != null &&!Tool.isNull(attrValue)){
			Iterator iterator = paramMap.keySet().iterator();
			while(iterator.hasNext()){
				String key = String.valueOf(iterator.next());
				if(!Tool.isNull(String.valueOf(paramMap.get(key)))){
					//替换特殊字符
					String requestValue = escapeExprSpecialWord(String.valueOf(paramMap.get(key)));
					attrValue = attrValue.replaceAll("\\{"+key+"\\}",requestValue);
				}else{
					//为空直接赋值为空
					attrValue = attrValue.replaceAll("\\{"+key+"\\}","");
				}
			}
		}
		return attrValue;
	}
	
	/**
	 * 替换正则表达式的特殊字符
	 * @param keyword
	 */
    private static String escapeExprSpecialWord(String keyword) {
        if (!Tool.isNull(keyword)) {  
            // Backslash comes first so the backslashes added for later characters are not escaped
            // again.
            String[] fbsArr = { "\\", "$", "(", ")", "*", "+", ".", "[", "]", "?", "^", "{", "}", "|" };  
            for (String key : fbsArr) {  
                if (keyword.contains(key)) {  
                    keyword = keyword.replace(key, "\\" + key);  
                }  
            }  
        }  
        return keyword;  
    }  
	
	/**
	 * card信息解析请求参数node
	 * void
	 */
	private void parseRequestNode(String node){
		String show = null;
		String edit = null;
		String open = null;
		String define = null;
		StringBuffer showSb = new StringBuffer();
		StringBuffer editSb = new StringBuffer();
		StringBuffer openSb = new StringBuffer();
		// Without a requested node nodeMap stays empty; with one, define is put even when null.
		if(!Tool.isNull(node)){
			
			for (Map tempMap : nodeList) {
				if(tempMap.get("key")!=null){
					if(node.equals(tempMap.get("key"))){
						show = (String) tempMap.get("show");
						edit = (String) tempMap.get("edit");
						open = (String) tempMap.get("open");
						// Only the first comma-separated define entry is kept, e.g. d1,d2 gives
						// d1.
						define = Tool.isNull((String) tempMap.get("define"))?null:((String) tempMap.get("define")).split(",")[0];
						break;
					}
				}
			}
			
			// Commas on both sides make only whole entries match: show c2,c1 with card keys c1,
			// c2, c3 gives showKey c1,c2, in document order, and key c does not match c1. Entries
			// with spaces around commas never match.
			for (String caseKey : caseKeyList) {
				if(!Tool.isNull(show) && ("," + show + ",").contains("," + caseKey + ",")){
					showSb.append(caseKey + ",");
				}
				if(!Tool.isNull(edit) && ("," + edit + ",").contains("," + caseKey + ",")){
					editSb.append(caseKey + ",");
				}
				if(!Tool.isNull(open) && ("," + open + ",").contains("," + caseKey + ",")){
					openSb.append(caseKey + ",");
				}
			}
			if(showSb.length() >0){
				nodeMap.put("showKey", showSb.toString());
			}
			if(editSb.length() >0){
				nodeMap.put("editKey", editSb.toString());
			}
			if(openSb.length() >0){
				nodeMap.put("openKey", openSb.toString());
			}
			nodeMap.put("define", define);
		}
	}
	
	
	public String getXmlname() {
		return xmlname;
	}

	public void setXmlname(String xmlname) {
		this.xmlname = xmlname;
	}

	public ArrayList<Map> getCaseList() {
		return caseList;
	}

	public void setCaseList(ArrayList<Map> caseList) {
		this.caseList = caseList;
	}

	public ArrayList<Map> getNodeList() {
		return nodeList;
	}

	public void setNodeList(ArrayList<Map> nodeList) {
		this.nodeList = nodeList;
	}

	public ArrayList<String> getCaseKeyList() {
		return caseKeyList;
	}
	public void setCaseKeyList(ArrayList<String> caseKeyList) {
		this.caseKeyList = caseKeyList;
	}
	public Map<String, Object> getParamMap() {
		return paramMap;
	}

	public void setParamMap(Map<String, Object> paramMap) {
		this.paramMap = paramMap;
	}

	public ArrayList<Map> getParamList() {
		return paramList;
	}

	public void setParamList(ArrayList<Map> paramList) {
		this.paramList = paramList;
	}

	public ArrayList<Map> getTopBarList() {
		return topBarList;
	}

	public void setTopBarList(ArrayList<Map> topBarList) {
		this.topBarList = topBarList;
	}

	public Map<String, String> getNodeMap() {
		return nodeMap;
	}

	public void setNodeMap(Map<String, String> nodeMap) {
		this.nodeMap = nodeMap;
	}
	public Document getDocument() {
		return document;
	}
	public void setDocument(Document document) {
		this.document = document;
	}
	
	
}
