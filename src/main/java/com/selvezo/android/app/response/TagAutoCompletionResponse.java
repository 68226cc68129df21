/*
 * Binds the envelope's payload to the nested result type, so Jackson reads data as a term plus a
 * list of TagAutoCompletionItem suggestions.
 */
package com.selvezo.android.app.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.selvezo.android.app.model.TagAutoCompletionItem;

import java.util.List;

/**
 * Tag suggestions for a typed term.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TagAutoCompletionResponse extends BaseResponse<TagAutoCompletionResponse.TagAutoCompletionResult> {

    /**
     * The term the server completed and the matching tags.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class TagAutoCompletionResult {

        private String term;
        /**
         * Jackson's bean naming maps the JSON key tag_list through getTag_list and setTag_list;
         * renaming these accessors changes the key it expects.
         */
        private List<TagAutoCompletionItem> tag_list;

        public String getTerm() {
            return term;
        }

        public void setTerm(String term) {
            this.term = term;
        }

        public List<TagAutoCompletionItem> getTag_list() {
            return tag_list;
        }

        public void setTag_list(List<TagAutoCompletionItem> tag_list) {
            this.tag_list = tag_list;
        }
    }
}
