// Stand-in for Firebase Storage (not served here): keeps uploaded files in a local folder and answers file: URLs.
package com.google.firebase.storage;

/** The content type and language of an upload; kept, not read. */
public class StorageMetadata {
    private String contentType;
    private String contentLanguage;

    private StorageMetadata() {
    }

    public static class Builder {
        private final StorageMetadata metadata = new StorageMetadata();

        public Builder setContentType(String contentType) {
            metadata.contentType = contentType;
            return this;
        }

        public Builder setContentLanguage(String contentLanguage) {
            metadata.contentLanguage = contentLanguage;
            return this;
        }

        public StorageMetadata build() {
            return metadata;
        }
    }
}
