/*
 * Declares the HTTP endpoints, relative to whatever base URL Retrofit is given, for home products,
 * all categories, a paged category listing, trending items, filter tags with languages, and paged
 * filter results. Each method returns an unexecuted Call for the caller to run.
 */
package com.bratatia.miband8_watchface.api;

import com.bratatia.miband8_watchface.model.Categories;
import com.bratatia.miband8_watchface.model.DetailAlbumResponse;
import com.bratatia.miband8_watchface.model.Product;
import com.bratatia.miband8_watchface.model.ProductResponse;
import com.bratatia.miband8_watchface.model.Tags;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    @GET("mi8/home")
    Call<ProductResponse> getProductAll();

    @GET("mi8/all-categories")
    Call<List<Categories>> getCategoriesAll();

    /**
     * The id fills the path segment, while page and is_first go into the query string exactly as
     * passed, so the caller formats them as strings.
     */
    @GET("mi8/category/{id}")
    Call<DetailAlbumResponse> getDetailCategory(
            @Path("id") String id, @Query("page") String pageIndex, @Query("is_first") String isFirstPage
    );

    @GET("mi8/trending")
    Call<List<Product>> getTrending(
    );
    @GET("mi8/all-tags-languages")
    Call<Tags.Response> getFilterTag(

    );
    @GET("mi8/filter")
    Call<DetailAlbumResponse> getFilterResult(
            @Query("tag") String tag, @Query("language") String language, @Query("page") String pageIndex

    );

}
