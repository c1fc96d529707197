/*
 * Groups 32 attribute ids into five int arrays, one per named component, and gives each attribute
 * a named index into its array. Every id has 0x7F01 in its upper half, and the low halves 0x0000
 * to 0x001F are split among the arrays with no overlap or gap. Each index constant is the position
 * of one element, for example CircleFlowIndicator_radius is 2 and CircleFlowIndicator[2] is
 * 0x7F010011.
 */
package net.synero.shzh;

/**
 * The arrays are static final, so each reference is fixed, but unlike the int indexes they are not
 * compile-time constants and are not copied into other classes.
 */
public final class StyleableIds {

    // Attributes
    public static final int[] CircleFlowIndicator = new int[] {
        0x7F01000F,             // attr: fillColor
        0x7F010010,             // attr: strokeColor
        0x7F010011,             // attr: radius
        0x7F010012              // attr: centered
    };
    /**
     * The index constants are listed by name, not by position: centered is 3, the last element,
     * yet it comes first here.
     */
    public static final int CircleFlowIndicator_centered = 3;
    public static final int CircleFlowIndicator_fillColor = 0;
    public static final int CircleFlowIndicator_radius = 2;
    public static final int CircleFlowIndicator_strokeColor = 1;
    /**
     * HGridViewFlowIndicator takes the highest low halves, 0x1C to 0x1F; gradiusSeperater at index
     * 3 is its last element.
     */
    public static final int[] HGridViewFlowIndicator = new int[] {
        0x7F01001C,             // attr: selectColor
        0x7F01001D,             // attr: unselectColor
        0x7F01001E,             // attr: gradius
        0x7F01001F              // attr: gradiusSeperater
    };
    public static final int HGridViewFlowIndicator_gradius = 2;
    public static final int HGridViewFlowIndicator_gradiusSeperater = 3;
    public static final int HGridViewFlowIndicator_selectColor = 0;
    public static final int HGridViewFlowIndicator_unselectColor = 1;
    /**
     * SlidingMenu holds 14 ids, 0x7F010000 to 0x7F01000D, so each of its indexes equals the low
     * half of its id: shadowWidth is 9 and its id is 0x7F010009.
     */
    public static final int[] SlidingMenu = new int[] {
        0x7F010000,             // attr: mode
        0x7F010001,             // attr: viewAbove
        0x7F010002,             // attr: viewBehind
        0x7F010003,             // attr: behindOffset
        0x7F010004,             // attr: behindWidth
        0x7F010005,             // attr: behindScrollScale
        0x7F010006,             // attr: touchModeAbove
        0x7F010007,             // attr: touchModeBehind
        0x7F010008,             // attr: shadowDrawable
        0x7F010009,             // attr: shadowWidth
        0x7F01000A,             // attr: fadeEnabled
        0x7F01000B,             // attr: fadeDegree
        0x7F01000C,             // attr: selectorEnabled
        0x7F01000D              // attr: selectorDrawable
    };
    public static final int SlidingMenu_behindOffset = 3;
    public static final int SlidingMenu_behindScrollScale = 5;
    public static final int SlidingMenu_behindWidth = 4;
    public static final int SlidingMenu_fadeDegree = 11;
    public static final int SlidingMenu_fadeEnabled = 10;
    public static final int SlidingMenu_mode = 0;
    public static final int SlidingMenu_selectorDrawable = 13;
    public static final int SlidingMenu_selectorEnabled = 12;
    public static final int SlidingMenu_shadowDrawable = 8;
    public static final int SlidingMenu_shadowWidth = 9;
    public static final int SlidingMenu_touchModeAbove = 6;
    public static final int SlidingMenu_touchModeBehind = 7;
    public static final int SlidingMenu_viewAbove = 1;
    public static final int SlidingMenu_viewBehind = 2;
    /**
     * TitleFlowIndicator's nine ids run 0x7F010013 to 0x7F01001B, so an index here is the low half
     * minus 0x13; footerColor is 7, and 0x13 + 7 = 0x1A.
     */
    public static final int[] TitleFlowIndicator = new int[] {
        0x7F010013,             // attr: titlePadding
        0x7F010014,             // attr: clipPadding
        0x7F010015,             // attr: selectedColor
        0x7F010016,             // attr: selectedBold
        0x7F010017,             // attr: textColor
        0x7F010018,             // attr: textSize
        0x7F010019,             // attr: footerLineHeight
        0x7F01001A,             // attr: footerColor
        0x7F01001B              // attr: footerTriangleHeight
    };
    public static final int TitleFlowIndicator_clipPadding = 1;
    public static final int TitleFlowIndicator_footerColor = 7;
    public static final int TitleFlowIndicator_footerLineHeight = 6;
    public static final int TitleFlowIndicator_footerTriangleHeight = 8;
    public static final int TitleFlowIndicator_selectedBold = 3;
    public static final int TitleFlowIndicator_selectedColor = 2;
    public static final int TitleFlowIndicator_textColor = 4;
    public static final int TitleFlowIndicator_textSize = 5;
    public static final int TitleFlowIndicator_titlePadding = 0;
    public static final int[] ViewFlow = new int[] {
        0x7F01000E              // attr: sidebuffer
    };
    /**
     * ViewFlow has a single element, so sidebuffer is index 0 and that is the only valid index
     * into that array.
     */
    public static final int ViewFlow_sidebuffer = 0;
}
