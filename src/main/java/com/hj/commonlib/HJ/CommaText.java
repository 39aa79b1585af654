/*
 * Parses loose "name=value" text into lists of Format pairs and maps them onto
 * RecyclerAdapter.DataModel rows. getSpec passes the whole string to parseList. parseList splits
 * it at commas outside double quotes and hands each piece to parseCommaText. parseCommaText takes
 * the text between each pair of quotes, or the whole piece when it has none, and turns it into
 * Format entries, which getSpec then reads by name into one model per piece.
 */
package com.hj.commonlib.HJ;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CommaText {
    public static class Format{
        private String name = "";
        private String value = "";

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Throws NullPointerException on null and returns an empty list for "". Quotes are taken in
     * pairs: the first and second bound one segment, the third and fourth the next, and text
     * between a closing and the next opening quote is skipped.
     */
    public static ArrayList<Format> parseCommaText(String formatString){
        ArrayList<Format> pole=new ArrayList<>();
        if(!formatString.equals("")) {
            boolean valid = true;
            // lastIndex stays -1 until some quote is found, which tells "no quotes at all" apart
            // from "all quotes used up".
            int index1 = -1;
            int lastIndex = -1;
            String str=formatString;
            while (valid) {
                index1= str.indexOf("\"", index1+1);
                int index2 = str.indexOf("\"", index1+1);
                // With quotes seen earlier, every segment is done, so return; with none, clearing
                // valid lets this one pass parse the whole string and then ends the loop.
                if(index1==-1){
                    if(lastIndex>-1){
                        return pole;
                    }
                    else{
                        valid = false;
                    }
                }
                // Moving index1 to the closing quote makes the next search start after the pair.
                if(index1>-1 && index2>0){
                    str = str.substring(index1+1, index2);
                    index1 = index2;
                }
                else if(index1>-1){
                    // An unmatched opening quote takes everything after it, or nothing when fewer
                    // than two characters follow.
                    if(index1+1 < str.length()-1){
                        str = str.substring(index1+1);
                    }
                    else{
                        str="";
                    }
                }
                if(index1>-1){
                    lastIndex=index1;
                }
                if (!str.equals("")) {
                    Format format = new Format();
                    int start;
                    start = str.indexOf("=");
                    if (start > 0) {
                        int ind1= str.indexOf(",");
                        // A comma at the very start of the segment is left out of the name.
                        format.setName(str.substring(ind1==0 ? 1 : 0, start));
                        start++;
                        String value;
                        if(start<str.length()) {
                            value = str.substring(start);
                        }
                        else{
                            value="";
                        }
                        // A second "=" marks nested pairs: "a=b=2,c=3" yields (a, ""), (b, 2) and
                        // (c, 3).
                        int ind = value.indexOf("=");
                        if (ind > -1) {
                            format.setValue("");
                            pole.add(format);
                            // Splits only at commas followed by an even number of quotes, i.e.
                            // outside quoted text; limit -1 keeps trailing empty pieces.
                            String[] polePom1 = value.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
                            for (String value1 : polePom1) {
                                String[] polePom2 = value1.split(Pattern.quote("="));
                                int i = 0;
                                // Parts alternate name, value, and a Format is added only when its
                                // value arrives, so "d" adds nothing and "b=2=4" adds only (b, 2).
                                for (String value2 : polePom2) {
                                    if (i == 0) {
                                        format = new Format();
                                    }
                                    i++;
                                    if (i == 1) {
                                        format.setName(value2);
                                    } else {
                                        format.setValue(value2);
                                        pole.add(format);
                                        i = 0;
                                    }
                                }
                            }
                        } else {
                            format.setValue(value);
                            pole.add(format);
                        }
                    } else {
                        // No "=" after the first character: the whole segment becomes the value,
                        // with an empty name.
                        format.setValue(str);
                        pole.add(format);
                    }
                }
                // str was cut down to one segment, so each pass restarts from the full input.
                str = formatString;
            }
        }
        return pole;
    }

    /**
     * Returns an empty list for null; "a=1,b=2" yields [[a=1],[b=2]], and an empty piece yields an
     * empty inner list.
     */
    public static ArrayList<ArrayList<Format>> parseList(String pole){
        ArrayList<ArrayList<Format>> polePole=new ArrayList<>();
        if(pole!=null){
            String[] pold1 = pole.split(",(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)", -1);
            for (String value1 : pold1) {
                polePole.add(parseCommaText(value1));
            }
        }
        return polePole;
    }

    /**
     * Null input throws NullPointerException before the try. Any exception inside is printed, and
     * the models built so far are returned.
     */
    public static ArrayList<RecyclerAdapter.DataModel> getSpec(String commaString) {
        ArrayList<RecyclerAdapter.DataModel> pole = new ArrayList<>();
        if(!commaString.equals("")) {
            try {
                ArrayList<ArrayList<Format>> format = parseList(commaString);
                for (ArrayList<Format> formats : format) {
                    RecyclerAdapter.DataModel model = new RecyclerAdapter.DataModel();
                    int idx = 0;
                    for (Format f : formats) {
                        String fname = f.getName().toLowerCase();
                        // Names match case-insensitively; when a key repeats, the last entry wins.
                        if (fname.equals("id") || fname.equals("kod") || fname.equals("hodnota")) {
                            model.setId(f.getValue());
                        } else if (fname.equals("nazev")) {
                            model.setNazev(f.getValue());
                        } else if (fname.equals("popis")) {
                            model.setPopis(f.getValue());
                        } else {//bez x= je kod
                            // Any other name becomes the id itself, but only when it is the
                            // piece's first entry.
                            if (idx == 0) {
                                model.setId(f.getName());
                            }
                        }

                        idx++;
                    }
                    pole.add(model);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return pole;
    }
}
