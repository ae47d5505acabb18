/*
 * Holds a ranking list of entries with name, avatar and steps, plus one separate object for the
 * user's own result.
 */
package com.melbelia.kinshipmachine.dto;

import java.util.List;

/**
 * The step ranking.
 */
public class StepListDto {

    /**
     * Both fields are null until set. RankListBean has no place field, so its order in this list
     * is the only ranking it carries.
     */
    private List<RankListBean> rankList;
    private MyRankBean myRank;

    public List<RankListBean> getRankList() {
        return rankList;
    }

    public void setRankList(List<RankListBean> rankList) {
        this.rankList = rankList;
    }

    public MyRankBean getMyRank() {
        return myRank;
    }

    public void setMyRank(MyRankBean myRank) {
        this.myRank = myRank;
    }

    public static class RankListBean {

        private String name;
        private String avatar;
        /**
         * Steps are an int, 0 until set.
         */
        private int steps;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }
    }

    /**
     * The user's own steps and place; rownum 0 means not ranked.
     */
    public static class MyRankBean {

        private int steps;
        /**
         * rownum is an int, so the 0 of an unset object reads the same as not ranked.
         */
        private int rownum;

        public int getSteps() {
            return steps;
        }

        public void setSteps(int steps) {
            this.steps = steps;
        }

        public int getRownum() {
            return rownum;
        }

        public void setRownum(int rownum) {
            this.rownum = rownum;
        }
    }
}
