/*
 * A data holder for a page of articles. Each article carries its text, its links, its like state
 * and optional shop goods fields, with getters and setters and no logic.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;
import java.util.List;

/**
 * One page of articles for the find screen.
 */
public class ArticleDto {

    /**
     * Null until set, so callers must check it before iterating.
     */
    private List<ArticleListBean> articleList;

    public List<ArticleListBean> getArticleList() {
        return articleList;
    }

    public void setArticleList(List<ArticleListBean> articleList) {
        this.articleList = articleList;
    }

    /**
     * One article. Serializable, since it is passed to FindDetailsActivity in a Bundle.
     */
    public static class ArticleListBean implements Serializable {

        private long articleId;
        private String title;
        private String summary;
        /**
         * image, link and shareUrl are plain strings; nothing here checks that they are URLs.
         */
        private String image;
        private String link;
        private String shareUrl;
        private String createTime;
        /**
         * A count kept as a string, so it is shown as set and never added to here.
         */
        private String thumbsUpNum;
        /**
         * Reached only through isIsThumbsUp and setIsThumbsUp; renaming these accessors changes
         * the property name for anything that maps it by accessor.
         */
        private boolean isThumbsUp;
        /**
         * The four shopGoods string fields below describe the goods item next to this flag;
         * nothing here ties them to it.
         */
        private boolean shopGoodsArt;
        private String shopGoodsImage;
        private String shopGoodsTitle;
        /**
         * The price is a string, kept exactly as set and never parsed into a number.
         */
        private String shopGoodsPrice;
        private String shopGoodsUrl;

        public long getArticleId() {
            return articleId;
        }

        public void setArticleId(long articleId) {
            this.articleId = articleId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        public String getShareUrl() {
            return shareUrl;
        }

        public void setShareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public String getThumbsUpNum() {
            return thumbsUpNum;
        }

        public void setThumbsUpNum(String thumbsUpNum) {
            this.thumbsUpNum = thumbsUpNum;
        }

        public boolean isIsThumbsUp() {
            return isThumbsUp;
        }

        public void setIsThumbsUp(boolean isThumbsUp) {
            this.isThumbsUp = isThumbsUp;
        }

        public boolean getShopGoodsArt() {
            return shopGoodsArt;
        }

        public void setShopGoodsArt(boolean shopGoodsArt) {
            this.shopGoodsArt = shopGoodsArt;
        }

        public String getShopGoodsImage() {
            return shopGoodsImage;
        }

        public void setShopGoodsImage(String shopGoodsImage) {
            this.shopGoodsImage = shopGoodsImage;
        }

        public String getShopGoodsTitle() {
            return shopGoodsTitle;
        }

        public void setShopGoodsTitle(String shopGoodsTitle) {
            this.shopGoodsTitle = shopGoodsTitle;
        }

        public String getShopGoodsPrice() {
            return shopGoodsPrice;
        }

        public void setShopGoodsPrice(String shopGoodsPrice) {
            this.shopGoodsPrice = shopGoodsPrice;
        }

        public String getShopGoodsUrl() {
            return shopGoodsUrl;
        }

        public void setShopGoodsUrl(String shopGoodsUrl) {
            this.shopGoodsUrl = shopGoodsUrl;
        }
    }
}
