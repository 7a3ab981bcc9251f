/*
 * Serializable page of evaluations with its paging numbers and good, middle and bad counts; the
 * good rate is kept as a String and is not computed from the counts here.
 */
package io.dcloud.dzyx.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class EvaluationPage implements Serializable {
    public int totalCount;
    public int pageNo;
    public int pageCount;
    public int goodCount;
    public int badCount;
    public int middleCount;
    public String goodRate;
    /**
     * Declared as ArrayList, which is Serializable, so the list can be serialized along with the
     * page.
     */
    public ArrayList<EvaluationItem> evaluations;

    @Override
    public String toString() {
        return "EaluationBean{" +
                "totalCount=" + totalCount +
                ", pageNo=" + pageNo +
                ", pageCount=" + pageCount +
                ", goodCount=" + goodCount +
                ", badCount=" + badCount +
                ", middleCount=" + middleCount +
                ", goodPD='" + goodRate + '\'' +
                ", evaluataions=" + evaluations +
                '}';
    }
}
