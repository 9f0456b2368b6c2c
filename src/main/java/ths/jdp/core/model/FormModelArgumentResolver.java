/*
 * Spring MVC resolver that builds a new FormModel for any handler parameter declared exactly as
 * FormModel. It copies every request parameter into that model.
 */
package ths.jdp.core.model;

import java.util.Map;

import org.springframework.core.MethodParameter;
import org.springframework.web.bind.support.WebDataBinderFactory;
import org.springframework.web.context.request.NativeWebRequest;
import org.springframework.web.method.support.HandlerMethodArgumentResolver;
import org.springframework.web.method.support.ModelAndViewContainer;

/**
 * 把请求参数放入FormModel：单值为字符串，多值为字符串数组
 */
public class FormModelArgumentResolver implements HandlerMethodArgumentResolver {

    @Override
    public boolean supportsParameter(MethodParameter parameter) {
        // Matches only the exact class, so a parameter declared as a subclass of FormModel is not
        // resolved here.
        return FormModel.class.equals(parameter.getParameterType());
    }

    @Override
    public Object resolveArgument(MethodParameter parameter, ModelAndViewContainer mavContainer,
            NativeWebRequest webRequest, WebDataBinderFactory binderFactory) {
        FormModel formModel = new FormModel();
        for (Map.Entry<String, String[]> entry : webRequest.getParameterMap().entrySet()) {
            String[] values = entry.getValue();
            // For ?a=1&b=2&b=3 this stores a as "1" and b as the array ["2","3"], so callers must
            // check the type of repeated parameters.
            formModel.set(entry.getKey(), values.length == 1 ? values[0] : values);
        }
        return formModel;
    }
}
