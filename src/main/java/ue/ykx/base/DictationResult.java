/*
 * Holds one result as nested beans: a result has a list of Words, each Words has a list of Cw
 * candidates, and each Cw carries a text w and a score. toString flattens the tree by joining, in
 * list order, the w of every candidate of every word, so a caller gets the whole text with one
 * call. Bean property names follow the short accessor names (getSn, getLs, getBg, getEd, getWs),
 * not the field names.
 */
package ue.ykx.base;

import java.util.Iterator;
import java.util.List;

public class DictationResult {

    private String sn;
    private String lastFlag;
    private String beginTime;
    private String endTime;
    private List<Words> words;

    public String getSn() {
        return this.sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getLs() {
        return this.lastFlag;
    }

    public void setLs(String lastFlag) {
        this.lastFlag = lastFlag;
    }

    public String getBg() {
        return this.beginTime;
    }

    public void setBg(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getEd() {
        return this.endTime;
    }

    public void setEd(String endTime) {
        this.endTime = endTime;
    }

    public List<Words> getWs() {
        return this.words;
    }

    public void setWs(List<Words> words) {
        this.words = words;
    }

    @Override
    public String toString() {
        // Joins each Words' text in list order; words whose texts are "ni" and "hao" give "nihao".
        // setWs must have been given a non-null list first.
        String result = "";
        Iterator<Words> iterator = words.iterator();
        while (iterator.hasNext()) {
            result += iterator.next().toString();
        }
        return result;
    }

    /**
     * One word slot; its candidate list may hold several alternatives, and toString joins all of
     * them, not only the first.
     */
    public static class Words {

        private String beginTime;
        private List<Cw> candidates;

        public String getBg() {
            return this.beginTime;
        }

        public void setBg(String beginTime) {
            this.beginTime = beginTime;
        }

        public List<Cw> getCw() {
            return this.candidates;
        }

        public void setCw(List<Cw> candidates) {
            this.candidates = candidates;
        }

        @Override
        public String toString() {
            String result = "";
            // Same walk as the outer toString, one level down, over this word's candidates.
            Iterator<Cw> iterator = candidates.iterator();
            while (iterator.hasNext()) {
                result += iterator.next().toString();
            }
            return result;
        }

        /**
         * One candidate; toString returns only its text, so the score never reaches the flattened
         * output.
         */
        public static class Cw {

            private String score;
            private String w;

            public String getW() {
                return this.w;
            }

            public void setW(String w) {
                this.w = w;
            }

            public String getSc() {
                return this.score;
            }

            public void setSc(String score) {
                this.score = score;
            }

            @Override
            public String toString() {
                return w;
            }
        }
    }
}
