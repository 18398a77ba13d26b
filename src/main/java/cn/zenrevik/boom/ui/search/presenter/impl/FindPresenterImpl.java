/*
 * Loads the discovery screen's two lists and pushes them to a SearchFindView. Topics arrive as a
 * typed FindTopicResult and go straight to the view. Sections arrive as a raw response body, are
 * decoded with UrlCodec and parsed by hand from JSON into FindSection objects, and reach the view
 * only when at least one section results. Both requests are bound to the fragment's DESTROY_VIEW
 * event, so a response that arrives after the view is torn down is not delivered. The presenter
 * keeps only the view reference, so the two loads are independent and can be called in either
 * order.
 */
package cn.zenrevik.boom.ui.search.presenter.impl;

import cn.zenrevik.boom.http.ApiObserver;
import cn.zenrevik.boom.http.HttpManager;
import cn.zenrevik.boom.http.UrlCodec;
import cn.zenrevik.boom.http.bean.FindTopicResult;
import cn.zenrevik.boom.http.bean.find.BannerHeaderChild;
import cn.zenrevik.boom.http.bean.find.FindSection;
import cn.zenrevik.boom.http.bean.find.TagHeaderChild;
import cn.zenrevik.boom.http.exception.ApiException;
import cn.zenrevik.boom.ui.search.presenter.FindPresenter;
import cn.zenrevik.boom.ui.search.view.SearchFindView;
import cn.zenrevik.player.bean.Music;
import cn.zenrevik.player.bean.PhraseBean;

import com.blankj.utilcode.util.LogUtils;
import com.google.gson.Gson;
import com.trello.rxlifecycle2.android.FragmentEvent;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableTransformer;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindPresenterImpl implements FindPresenter {

    /**
     * Set once in the constructor and the only state; every result and every error from both loads
     * is reported through it.
     */
    private final SearchFindView view;

    public FindPresenterImpl(SearchFindView view) {
        this.view = view;
    }

    @Override
    public void loadFindTopics() {
        // Binding to DESTROY_VIEW ends the request stream when the fragment's view is destroyed,
        // so no callback reaches a view that is gone.
        ObservableTransformer<FindTopicResult, FindTopicResult> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<FindTopicResult> observable = HttpManager.getApiService().getFindTopics().compose(transformer);
        ApiObserver<FindTopicResult> observer = new ApiObserver<FindTopicResult>() {
            @Override
            public void onNext(FindTopicResult result) {
                handleResult(result);
            }

            // A null result is dropped silently: the view keeps whatever it showed, and no empty
            // state is set.
            public void handleResult(FindTopicResult result) {
                if (result != null) {
                    view.showTopicResult(result);
                }
            }

            @Override
            public void onApiError(ApiException e) {
                e.printStackTrace();
                // The error code picks the view state: 1002 and 1003 hide the loading indicator,
                // 1004 shows it, and any other code, for example 500, shows the empty state.
                switch (e.getCode()) {
                    case 1002:
                    case 1003:
                        view.hideLoading();
                        break;
                    case 1004:
                        view.showLoading();
                        break;
                    default:
                        view.showEmpty();
                        break;
                }
            }
        };
        // Topics go through subscribe2 with a typed result, while sections below use
        // subscribeWithoutMapping and receive the raw body.
        HttpManager.getInstance().subscribe2(observable, observer);
    }

    @Override
    public void loadFindSections() {
        // The body is taken raw and parsed by hand below, not mapped to a bean by the HTTP layer.
        ObservableTransformer<ResponseBody, ResponseBody> transformer = view.bindUntilEvent(FragmentEvent.DESTROY_VIEW);
        Observable<ResponseBody> observable = HttpManager.getApiService().getFindSections()
                .compose(transformer);
        ApiObserver<ResponseBody> observer = new ApiObserver<ResponseBody>() {
            @Override
            public void onApiError(ApiException e) {
                // A failed section request shows the empty state.
                e.printStackTrace();
                view.showEmpty();
            }

            @Override
            public void onNext(ResponseBody body) {
                handleBody(body);
            }

            // A failure while reading, decoding or logging the body is caught and printed, so the
            // view is left unchanged rather than switched to the empty state; only onApiError
            // shows empty.
            public void handleBody(ResponseBody body) {
                try {
                    // OkHttp's string() consumes the response body, so it can be read only once;
                    // the decoded text must be the JSON that parseSections expects.
                    String decoded = UrlCodec.decryptFromBase64(body.string());
                    LogUtils.d(decoded);
                    List<FindSection> sections = parseSections(decoded);
                    // A null or empty list means nothing usable was parsed, and the view is then
                    // not called at all.
                    if (sections != null && sections.size() > 0) {
                        view.showSections(sections);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        HttpManager.getInstance().subscribeWithoutMapping(observable, observer);
    }

    /**
     * Returns null, never an empty list, when the top-level code is not 200, when data.list has no
     * entries, or when any step throws; a missing data or list key makes org.json throw, and the
     * catch below turns that into null. Otherwise it returns one FindSection per kept entry, in
     * server order.
     */
    private List<FindSection> parseSections(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("code");
            if (code == 200) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj != null) {
                    JSONArray listArr = dataObj.getJSONArray("list");
                    if (listArr != null && listArr.length() > 0) {
                        int len = listArr.length();
                        // The capacity is only a hint: entries dropped by the default branch leave
                        // the result shorter than len.
                        List<FindSection> sections = new ArrayList<>(len);
                        for (int i = 0; i < len; i++) {
                            JSONObject sectionObj = listArr.getJSONObject(i);
                            String sectionName = sectionObj.optString("name");
                            String pic = sectionObj.optString("pic");
                            String sectionInfo = sectionObj.optString("info");
                            int type = sectionObj.optInt("type");
                            // Children for types 1 to 4 and 6 come from the entry's own list
                            // array; music comes from the separate musicList array, which only
                            // type 5 reads.
                            JSONArray headerChildren = sectionObj.optJSONArray("list");
                            FindSection section = new FindSection(sectionName, type, sectionInfo, pic);
                            JSONArray musicList = sectionObj.optJSONArray("musicList");
                            // The type picks the builder, and only when the list array is
                            // non-empty. Example: type 4 with two list entries gets two
                            // BannerHeaderChild children; type 2 with an empty list skips the
                            // switch and is still added with no children; type 5 with a non-empty
                            // list falls to the default branch and is dropped.
                            if (headerChildren != null && headerChildren.length() > 0) {
                                switch (type) {
                                    case 1:
                                        addTagChildren(section, headerChildren);
                                        break;
                                    case 2:
                                        addSectionChildren(section, headerChildren);
                                        break;
                                    case 3:
                                        addPlainTags(section, headerChildren);
                                        break;
                                    case 4:
                                        addBannerChildren(section, headerChildren);
                                        break;
                                    case 6:
                                        addPlainTags(section, headerChildren);
                                        break;
                                    default:
                                        // sections of an unknown type are left out
                                        continue;
                                }
                            } else {
                                // Music is added only when the list array is empty or absent, the
                                // type is 5 and musicList has items; any other type reaching this
                                // branch, such as 7, is still added as a section without children.
                                if (musicList != null && musicList.length() > 0
                                        && type == 5) {
                                    addMusics(section, musicList);
                                }
                            }
                            sections.add(section);
                        }
                        return sections;
                    }
                }
            }
        } catch (Exception e) {
            // An error in any one entry abandons the whole list: the partly built sections are
            // discarded and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builder for type 1. Each entry becomes a TagHeaderChild built from name, img, tagId and
     * info, with any audioList items parsed into it as phrases. optString and optInt give empty
     * text and 0 for missing keys, so a missing field never skips a child; an element that is not
     * an object makes getJSONObject throw and fails the whole parse.
     */
    private void addTagChildren(FindSection section, JSONArray jsonArray)
            throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject childObj = jsonArray.getJSONObject(i);
            String name = childObj.optString("name");
            String img = childObj.optString("img");
            int tagId = childObj.optInt("tagId");
            String info = childObj.optString("info");
            TagHeaderChild tagChild = new TagHeaderChild(name, img, tagId, info);
            JSONArray audioList = childObj.optJSONArray("audioList");
            if (audioList != null && audioList.length() > 0) {
                addAudios(tagChild, audioList);
            }
            section.addChild(tagChild);
        }
    }

    /**
     * Parses each element's string form with Gson into a PhraseBean and skips a null result; a
     * malformed element throws Gson's runtime exception, which parseSections catches, ending in a
     * null section list.
     */
    private void addAudios(TagHeaderChild tag, JSONArray jsonArray) throws JSONException {
        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.length(); i++) {
            String json = jsonArray.getString(i);
            PhraseBean phraseBean = gson.fromJson(json, PhraseBean.class);
            if (phraseBean != null)
                tag.addAudio(phraseBean);
        }
    }

    /**
     * Builder for type 5. It parses each element with Gson the same way as addAudios, but into
     * Music objects attached directly to the section.
     */
    private void addMusics(FindSection section, JSONArray jsonArray) throws JSONException {
        Gson gson = new Gson();
        for (int i = 0; i < jsonArray.length(); i++) {
            String json = jsonArray.getString(i);
            Music music = gson.fromJson(json, Music.class);
            if (music != null)
                section.addMusic(music);
        }
    }

    /**
     * Builder for type 2. It works like addTagChildren but reads a child array instead of
     * audioList, which gives a two-level tree of TagHeaderChild objects.
     */
    private void addSectionChildren(FindSection section,
                                    JSONArray jsonArray) throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject childObj = jsonArray.getJSONObject(i);
            String name = childObj.optString("name");
            String img = childObj.optString("img");
            int tagId = childObj.optInt("tagId");
            String info = childObj.optString("info");
            TagHeaderChild child = new TagHeaderChild(name, img, tagId, info);
            JSONArray children = childObj.optJSONArray("child");
            if (children != null && children.length() > 0) {
                addNestedChildren(child, children);
            }
            section.addChild(child);
        }
    }

    /**
     * Adds one level only: any child arrays inside these nested entries are not read.
     */
    private void addNestedChildren(TagHeaderChild child, JSONArray jsonArray)
            throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject childObj = jsonArray.getJSONObject(i);
            String name = childObj.optString("name");
            String img = childObj.optString("img");
            int tagId = childObj.optInt("tagId");
            String info = childObj.optString("info");
            TagHeaderChild nestedChild = new TagHeaderChild(name, img, tagId, info);
            child.addChild(nestedChild);
        }
    }

    /**
     * Builder for type 4. It reads source, sourceId and audioId in place of tagId and info; source
     * defaults to 0 and the ids to empty text when absent.
     */
    private void addBannerChildren(FindSection section, JSONArray jsonArray)
            throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject childObj = jsonArray.getJSONObject(i);
            String name = childObj.optString("name");
            String img = childObj.optString("img");
            int source = childObj.optInt("source");
            String sourceId = childObj.optString("sourceId");
            String audioId = childObj.optString("audioId");
            BannerHeaderChild headerChild = new BannerHeaderChild(name, img, source, sourceId, audioId);
            section.addChild(headerChild);
        }
    }

    /**
     * Builder for types 3 and 6. It adds flat TagHeaderChild entries and reads no audio or nested
     * children.
     */
    private void addPlainTags(FindSection section, JSONArray jsonArray)
            throws JSONException {
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject childObj = jsonArray.getJSONObject(i);
            String name = childObj.optString("name");
            String img = childObj.optString("img");
            int tagId = childObj.optInt("tagId");
            String info = childObj.optString("info");
            TagHeaderChild tagChild = new TagHeaderChild(name, img, tagId, info);
            section.addChild(tagChild);
        }
    }

    /**
     * The presenter keeps nothing between loads: the loads that follow a refresh replace what the
     * screen shows, so there is nothing to drop here.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void showEmptyState() {

    }

    @Override
    public void showContentState() {

    }


}
