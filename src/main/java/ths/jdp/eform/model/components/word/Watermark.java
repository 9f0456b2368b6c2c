/*
 * Holds the settings for a text watermark: text, font, box size, rotation, fill and stroke
 * colours, plus integer layout and header/footer codes. Every field except the text starts with a
 * default. The full-argument constructor replaces all of them at once, while the setters change
 * one at a time and return the same instance so calls can be chained. Values are stored exactly as
 * given and read back unchanged by the getters.
 */
package ths.jdp.eform.model.components.word;

import java.awt.Color;

/**
 * 水印的实体类
 */
public class Watermark {
    /**
     * Has no default, so a watermark built with the no-argument constructor has null text until
     * setWatermarkText is called.
     */
    private String watermarkText;   // 水印文本内容
    private String fontFamily = "宋体";  // 水印字体
    private int width = 500;  // 水印宽度
    private int height = 100; // 水印高度
    /**
     * No range is enforced, so -40 and 320 are kept as different values.
     */
    private int rotation = -40;  // 水印旋转角度
    /**
     * java.awt.Color is immutable, so two watermarks sharing one Color instance cannot change each
     * other's colour.
     */
    private Color fillColor = Color.GRAY;  // 水印填充色
    private Color strokeColor = Color.GRAY;  // 水印字体线条颜色

    // 默认锚定的布局类型
    private int relativeHorizontalPosition = 1;
    private int relativeVerticalPosition = 1;
    private int wrapType = 3;
    private int verticalAlignment = 2;
    private int horizontalAlignment = 2;

    /**
     * Kept apart from the layout codes above; it defaults to 3 and is likewise stored without
     * checking.
     */
    private int headerFooterType = 3;

    /**
     * Leaves every field at its declared default (width 500, height 100, rotation -40, grey fill
     * and stroke); only the text stays null.
     */
    public Watermark() {

    }

    /**
     * 所有属性的构造函数
     */
    public Watermark(String watermarkText, String fontFamily, int width, int height, int rotation,
                     Color fillColor, Color strokeColor, int relativeHorizontalPosition, int relativeVerticalPosition,
                     int wrapType, int verticalAlignment, int horizontalAlignment, int headerFooterType) {
        // Each argument is assigned directly, so passing null for fontFamily or a colour replaces
        // the default instead of keeping it.
        this.watermarkText = watermarkText;
        this.fontFamily = fontFamily;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.fillColor = fillColor;
        this.strokeColor = strokeColor;
        this.relativeHorizontalPosition = relativeHorizontalPosition;
        this.relativeVerticalPosition = relativeVerticalPosition;
        this.wrapType = wrapType;
        this.verticalAlignment = verticalAlignment;
        this.horizontalAlignment = horizontalAlignment;
        this.headerFooterType = headerFooterType;
    }

    public String getWatermarkText() {
        return watermarkText;
    }

    /**
     * Returns this, so new Watermark().setWatermarkText(t).setRotation(-45) configures one object
     * in a single expression.
     */
    public Watermark setWatermarkText(String watermarkText) {
        this.watermarkText = watermarkText;
        return this;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public Watermark setFontFamily(String fontFamily) {
        this.fontFamily = fontFamily;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public Watermark setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public Watermark setHeight(int height) {
        this.height = height;
        return this;
    }

    public int getRotation() {
        return rotation;
    }

    public Watermark setRotation(int rotation) {
        this.rotation = rotation;
        return this;
    }

    public Color getFillColor() {
        return fillColor;
    }

    public Watermark setFillColor(Color fillColor) {
        this.fillColor = fillColor;
        return this;
    }

    public Color getStrokeColor() {
        return strokeColor;
    }

    public Watermark setStrokeColor(Color strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public int getRelativeHorizontalPosition() {
        return relativeHorizontalPosition;
    }

    public Watermark setRelativeHorizontalPosition(int relativeHorizontalPosition) {
        this.relativeHorizontalPosition = relativeHorizontalPosition;
        return this;
    }

    public int getRelativeVerticalPosition() {
        return relativeVerticalPosition;
    }

    public Watermark setRelativeVerticalPosition(int relativeVerticalPosition) {
        this.relativeVerticalPosition = relativeVerticalPosition;
        return this;
    }

    public int getWrapType() {
        return wrapType;
    }

    public Watermark setWrapType(int wrapType) {
        this.wrapType = wrapType;
        return this;
    }

    public int getVerticalAlignment() {
        return verticalAlignment;
    }

    public Watermark setVerticalAlignment(int verticalAlignment) {
        this.verticalAlignment = verticalAlignment;
        return this;
    }

    public int getHorizontalAlignment() {
        return horizontalAlignment;
    }

    public Watermark setHorizontalAlignment(int horizontalAlignment) {
        this.horizontalAlignment = horizontalAlignment;
        return this;
    }

    public int getHeaderFooterType() {
        return headerFooterType;
    }

    public Watermark setHeaderFooterType(int headerFooterType) {
        this.headerFooterType = headerFooterType;
        return this;
    }
}
