/*
 * Backs the complex user picker. One endpoint renders the chooser view with the request parameters
 * and fills in a default callback name. The other returns user rows from an OuApi instance, picked
 * by a numeric type and a codes string.
 */
package ths.jdp.eform.web.components.complex;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.servlet.ModelAndView;

import ths.jdp.api.OuApi;

@Controller
public class ComplexUserController {

	/**
	 * Created directly rather than injected, so every request through this controller instance
	 * uses this one OuApi object.
	 */
	private OuApi ouApi = new OuApi();

	/**
	 * 组件参数列表： callback：回调函数名，为空时使用complexUserCallback
	 * 
	 * @param paramMap
	 * @return
	 */
	@RequestMapping("/eform/components/complex/complex_user_choose")
	public ModelAndView tableChoose(@RequestParam Map<String, String> paramMap) {
		ModelAndView mav = new ModelAndView("eform/components/complex/complex_user_choose");
		// A missing, empty or whitespace-only callback is replaced before the map reaches the
		// view.
		if (paramMap.get("callback") == null || StringUtils.isBlank(paramMap.get("callback"))) {
			paramMap.put("callback", "complexUserCallback");
		}
		mav.addObject("paramMap", paramMap);
		return mav;
	}

	@RequestMapping(value = "/eform/components/complex/select_user")
	@ResponseBody
	public List<Map<String, Object>> selectUser(@RequestParam int type, @RequestParam String codes) {
		List<Map<String, Object>> result = null;
		// Types 1 to 4 pick the dept, role, posi and group lookups, passing the codes string
		// through unchanged; any other type leaves result null.
		if (type == 1) {
			result = ouApi.getUsersByDeptCodes(codes);
		} else if (type == 2) {
			result = ouApi.getUsersByRoleCodes(codes);
		} else if (type == 3) {
			result = ouApi.getUsersByPosiCodes(codes);
		} else if (type == 4) {
			result = ouApi.getUsersByGroupCodes(codes);
		}
		return result;
	}
}
