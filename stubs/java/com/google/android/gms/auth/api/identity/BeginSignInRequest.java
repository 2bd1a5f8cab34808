// Stand-in for com.google.android.gms.auth.api.identity.BeginSignInRequest (play-services-auth, not served).
package com.google.android.gms.auth.api.identity;

public class BeginSignInRequest {
    final GoogleIdTokenRequestOptions options;

    private BeginSignInRequest(GoogleIdTokenRequestOptions options) {
        this.options = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private GoogleIdTokenRequestOptions options = GoogleIdTokenRequestOptions.builder().build();

        public Builder setGoogleIdTokenRequestOptions(GoogleIdTokenRequestOptions options) {
            this.options = options;
            return this;
        }

        public BeginSignInRequest build() {
            return new BeginSignInRequest(options);
        }
    }

    public static final class GoogleIdTokenRequestOptions {
        final boolean supported;
        final String serverClientId;

        private GoogleIdTokenRequestOptions(boolean supported, String serverClientId) {
            this.supported = supported;
            this.serverClientId = serverClientId;
        }

        public static Builder builder() {
            return new Builder();
        }

        public static final class Builder {
            private boolean supported;
            private String serverClientId;

            public Builder setSupported(boolean supported) {
                this.supported = supported;
                return this;
            }

            public Builder setServerClientId(String serverClientId) {
                this.serverClientId = serverClientId;
                return this;
            }

            /**
             * The argument is ignored in this stub, unlike the library, which records it in the
             * request options.
             */
            public Builder setFilterByAuthorizedAccounts(boolean filterByAuthorizedAccounts) {
                return this;
            }

            public GoogleIdTokenRequestOptions build() {
                return new GoogleIdTokenRequestOptions(supported, serverClientId);
            }
        }
    }
}
