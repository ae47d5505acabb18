/*
 * Declares two form-encoded Retrofit POSTs for articles: a paged list requested by pageNumber that
 * returns ArticleDto, and a like action that sends the articleId as a long.
 */
package com.melbelia.kinshipmachine.api;

import com.melbelia.kinshipmachine.dto.ArticleDto;
import com.library.dto.EmptyDto;
import com.library.http.JsonResult;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

import rx.Observable;

public interface DiscoverApi {
    @FormUrlEncoded
    @POST("api/article/listArticle.json")
    Observable<JsonResult<ArticleDto>> getArticleList(@Field("pageNumber") int pageNumber);

    @FormUrlEncoded
    @POST("api/article/thumbsUp.json")
    Observable<JsonResult<EmptyDto>> setLike(@Field("articleId") long articleId);
}
