/*
 * Reads and edits the card tree of a menu XML file through MenuXml. tabInfo and findTab search the
 * nested maps that MenuXml.parse builds, so the MenuXml passed in must already be parsed. The four
 * edit methods each load the file anew by name and locate the card by key with findCard. They do
 * nothing when the card is missing; otherwise they change the dom4j tree and write the whole file
 * back with saveXml.
 */
package ths.jdp.eform.service.components.menu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ths.jdp.util.PKUtil;

@Service
public class ListMenuService {
	protected final Logger log = LoggerFactory.getLogger(getClass());
	private Map<String, Object> tabMap = new HashMap<String, Object>();
	/**
	 * 根据名称获取tab的相关信息
	 * @param menuXml
	 * @param topCard
	 * @param tab
	 * @return 
	 * Map
	 */
	public Map tabInfo(MenuXml menuXml,String topCard,String tab) {

		//获取最外层card
		ArrayList<Map> caseList = menuXml.getCaseList();
		menuXml.getCaseKeyList();

		// Receives the matched card's attributes; it stays empty when topCard or tab is not found.
		Map tabMap = new HashMap();

		//1.先获取最顶层card
		for (Map map : caseList) {
			
			// Only top-level cards are compared with topCard; the tab is then searched for from
			// that card down.
			if(topCard.equals(map.get("key"))){
				//最顶层card
				findTab(map, tabMap, tab);
			}
		}
		return tabMap;
	}
	
	/**
	 * 根据pkey查找对应的tab标签返回
	 * @param map
	 * @param tabMap
	 * @param tab 
	 * void
	 */
	public void findTab(Map map,Map tabMap,String tab){	
		String cardType = (String) map.get("cardType");
		ArrayList<Map> childElements = (ArrayList<Map>) map.get("childElements");
		
		
		// A card counts as a leaf unless its cardType is group and it has children, so a non-group
		// card's children are never searched and a group card's own key is never compared with
		// tab.
		if (!"group".equals(cardType) || childElements == null || childElements.isEmpty()) {
			//直接找到最末端
				
				if(tab.equalsIgnoreCase((String) map.get("key"))){
					//找到，赋值
					tabMap.putAll(map);
					// This ends only the current call; the caller's loop goes on over later
					// siblings, so a later match overwrites equal keys in tabMap.
					return;
				}
		}else{
			//group
			for (Map childMap : childElements) {
				findTab(childMap, tabMap, tab);
			}
			
		}
		
	}
	
	
	/**
	 * 在当前card之后新增同级card
	 * @param xmlName
	 * @param curCard
	 * @param addCardName
	 * @param addCardImage
	 */
	
	public void addSameLevelCard(String xmlName, String curCard,String addCardName,
			String addCardImage) {
		MenuXml menuXml = new MenuXml(xmlName);
		 Element findCard = menuXml.findCard(curCard);
		if(findCard==null){
			
			return;
		}
		 Element parentElement = findCard.getParent();
		 
		 //往小弟位置添加
		 String key = PKUtil.uuid();
		 // The fresh UUID key also goes into the url query of the new card.
		 Element addElement = DocumentHelper.createElement("card");
		 addElement.addAttribute("key", key);
		 addElement.addAttribute("name", addCardName);
		 addElement.addAttribute("bgImage", addCardImage);
		 addElement.addAttribute("url", "../eodesk/help/help_{editmode}.vm?md="+key);
		 //获当前元素的位置，在其后面添加
		 List<Element> elements = parentElement.elements();
		 // index ends one past the current card among all child elements; e.g. siblings a, b, c
		 // with curCard b give 2, placing the new card between b and c.
		 int index = 0;
		 for (Element element : elements) {
			 index ++;
			 if(element.attributeValue("key").equals(curCard)){
				 break;
			 }
		}
		 elements.add(index, addElement);
		 menuXml.saveXml();
	}
	
	/**
	 * 新增下年级目录
	 * @param xmlName
	 * @param curCard
	 * @param addCardName
	 * @param addCardImage
	 */
	public void addNextLevelCard(String xmlName, String curCard,String addCardName,
			String addCardImage){
		MenuXml menuXml = new MenuXml(xmlName);
		Element findCard = menuXml.findCard(curCard);
		if(findCard==null){
			//无此节点
			return;
		}
		//作为子card添加
		Element addElement = findCard.addElement("card");
		String key = PKUtil.uuid();
		 addElement.addAttribute("key", key);
		 addElement.addAttribute("name", addCardName);
		 addElement.addAttribute("bgImage", addCardImage);
		 addElement.addAttribute("url", "../eodesk/help/help_{editmode}.vm?md="+key);
		 // Marking the card as group makes findTab descend into its children; an existing cardType
		 // is kept.
		 if(findCard.attribute("cardType")==null){
			 findCard.addAttribute("cardType", "group");
		 }
		 menuXml.saveXml();
	}
	
	
	/**
	 * 更新card的名称和背景图片
	 * @param xmlName
	 * @param curCard
	 * @param updateCardName
	 * @param updateCardImage
	 */
	public void updateCard(String xmlName, String curCard,String updateCardName,
			String updateCardImage){

		MenuXml menuXml = new MenuXml(xmlName);

		Element findCard = menuXml.findCard(curCard);
		if(findCard==null){
			return;
		}
		// Only attributes already present are updated; a card without name or bgImage does not
		// gain one.
		Attribute nameAttribute = findCard.attribute("name");
		if(nameAttribute!=null){
			nameAttribute.setValue(updateCardName);
		}
		Attribute bgImageAttribute = findCard.attribute("bgImage");
		if(bgImageAttribute!=null){
			bgImageAttribute.setValue(updateCardImage);
		}
		menuXml.saveXml();
	}


	public void deleteCard(String xmlName, String curCard) {

		MenuXml menuXml = new MenuXml(xmlName);

		Element findCard = menuXml.findCard(curCard);
		if(findCard==null){
			return;
		}
		Element parentElement = findCard.getParent();
		List<Element> elements = parentElement.elements();
		elements.remove(findCard);
		// With no child elements left, cardType is dropped so findTab treats the parent as a leaf
		// again.
		if(parentElement.elements()==null || parentElement.elements().size()<=0){
			Attribute attribute = parentElement.attribute("cardType");
			if(attribute!=null){
				parentElement.remove(attribute);
			}
		}
		parentElement.remove(findCard);
		
		menuXml.saveXml();
		
	}
	
}
