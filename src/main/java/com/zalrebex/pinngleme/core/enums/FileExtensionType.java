/*
 * Lists document, presentation, spreadsheet, audio and image file kinds, plus two fallback kinds,
 * each holding an uppercase label that getTypeStr returns.
 */
package com.zalrebex.pinngleme.core.enums;

public enum FileExtensionType {

    DOCX("DOCX"),
    DOC("DOC"),
    RTF("RTF"),
    PDF("PDF"),
    CSV("CSV"),
    TXT("TXT"),

    PPTX("PPTX"),
    PPT("PPT"),

    XLS("XLS"),
    XLSX("XLSX"),

     AUDIO("AUDIO"),

    UNSUPPORTED_DOCUMENT("UNSUPPORTED_DOCUMENT"),
    UNKNOWN("UNKNOWN"),

     JPG("JPG"),
     PNG("PNG"),
     BPM("BMP"),
     GIF("GIF");

     String typeStr;

    FileExtensionType(String type){
        this.typeStr = type;
    }

    public String getTypeStr(){
        return this.typeStr;
    }

}
