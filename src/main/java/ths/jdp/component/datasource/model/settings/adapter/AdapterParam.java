/*
 * Describes one input parameter of an adapter and builds a validation rule string from its
 * settings. getValidateEngine reads the required flag, the data type, the min and max bounds and
 * the max length, and joins the rules that apply with commas. The bounds are used only for the INT
 * and NUMBER types. The default value, date pattern, prompt and order take no part in that string.
 */
package ths.jdp.component.datasource.model.settings.adapter;

public class AdapterParam {
	
	//记录Id
	private String adapterParamId;
	//参数编码
	private String paramCode;
	//参数名称
	private String paramName;
	//是否需要
	private Integer paramRequired;
	/**
	 * A separate string from paramRequired; getValidateEngine ignores it.
	 */
	private String paramRequiredSelect;
	//顺序，升序
	private Integer paramOrderBy;
	//所属适配器Id
	private String adapterId;
	//参数默认值
	private String paramDefaultValue;
	//参数类型
	private String paramDataType;
	//最大值
	private Double paramMaxValue;
	//最小值
	private Double paramMinValue;
	//最长度
	private Integer paramMaxLength;
	//日期类型对应格式
	private String paramDatePattern;
	//提示
	private String paramPrompt;
	
	/**
	 * Example: required 1, type "INT", max 10.0, min 5.0 and max length 3 give
	 * "required,custom[integer],max[10.0],min[5.0],maxSize[3]". The bounds are Doubles and print
	 * with a decimal part. With every field null the result is the empty string.
	 */
	public String getValidateEngine() {
		StringBuilder result = new StringBuilder();
		//必须输入
		if(getParamRequired()!=null&&getParamRequired()==1){
			result.append("required");
		}
		//整数或数字，带最小最大值，如"custom[integer],max[10],min[5]"
		if("INT".equals(getParamDataType())||"NUMBER".equals(getParamDataType())){
			// A comma is added only when the buffer already holds a rule, so the result never
			// starts with a comma.
			result.append(result.length()==0?"":",").append("INT".equals(getParamDataType())?"custom[integer]":"custom[number]");
			if(getParamMaxValue()!=null){
				// max and min always follow the type rule, so they can start with a comma without
				// checking.
				result.append(",max["+getParamMaxValue()+"]");
			}
			if(getParamMinValue()!=null){
				result.append(",min["+getParamMinValue()+"]");
			}
		}
		//最大长度，如"maxSize[5]"
		if(getParamMaxLength()!=null&&getParamMaxLength()>0){
			result.append(result.length()==0?"":",").append("maxSize["+getParamMaxLength()+"]");
		}
		return result.toString();
	}

	public String getAdapterParamId() {
		return adapterParamId;
	}
	public void setAdapterParamId(String adapterParamId) {
		this.adapterParamId = adapterParamId;
	}
	public String getParamCode() {
		return paramCode;
	}
	public void setParamCode(String paramCode) {
		this.paramCode = paramCode;
	}
	public String getParamName() {
		return paramName;
	}
	public void setParamName(String paramName) {
		this.paramName = paramName;
	}
	public Integer getParamRequired() {
		return paramRequired;
	}
	public void setParamRequired(Integer paramRequired) {
		this.paramRequired = paramRequired;
	}
	public String getParamRequiredSelect() {
		return paramRequiredSelect;
	}

	public void setParamRequiredSelect(String paramRequiredSelect) {
		this.paramRequiredSelect = paramRequiredSelect;
	}
	public Integer getParamOrderBy() {
		return paramOrderBy;
	}
	public void setParamOrderBy(Integer paramOrderBy) {
		this.paramOrderBy = paramOrderBy;
	}
	public String getAdapterId() {
		return adapterId;
	}
	public void setAdapterId(String adapterId) {
		this.adapterId = adapterId;
	}
	public String getParamDefaultValue() {
		return paramDefaultValue;
	}
	public void setParamDefaultValue(String paramDefaultValue) {
		this.paramDefaultValue = paramDefaultValue;
	}
	public String getParamDataType() {
		return paramDataType;
	}
	public void setParamDataType(String paramDataType) {
		this.paramDataType = paramDataType;
	}
	public Double getParamMaxValue() {
		return paramMaxValue;
	}
	public void setParamMaxValue(Double paramMaxValue) {
		this.paramMaxValue = paramMaxValue;
	}
	public Double getParamMinValue() {
		return paramMinValue;
	}
	public void setParamMinValue(Double paramMinValue) {
		this.paramMinValue = paramMinValue;
	}
	public Integer getParamMaxLength() {
		return paramMaxLength;
	}
	public void setParamMaxLength(Integer paramMaxLength) {
		this.paramMaxLength = paramMaxLength;
	}
	public String getParamDatePattern() {
		return paramDatePattern;
	}
	public void setParamDatePattern(String paramDatePattern) {
		this.paramDatePattern = paramDatePattern;
	}
	public String getParamPrompt() {
		return paramPrompt;
	}
	public void setParamPrompt(String paramPrompt) {
		this.paramPrompt = paramPrompt;
	}
	
}
