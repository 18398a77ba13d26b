/*
 * Written as the JSON request body by Gson. There is no setter, so the text is fixed at
 * construction. With default Gson a null content is left out, giving {}.
 */
package cn.zenrevik.boom.http.bean.comment;

/**
 * JSON body of a new comment: {"content": "..."}.
 */
public class CommentPostBody {

    private String content;

    public CommentPostBody(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
