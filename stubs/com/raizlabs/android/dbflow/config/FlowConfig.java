// Stand-in for DBFlow's FlowConfig: the Context and the module database holders.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlowConfig {
    final Context context;
    final List<Class<? extends DatabaseHolder>> holders;

    FlowConfig(Builder builder) {
        context = builder.context;
        holders = builder.holders;
    }

    public static class Builder {
        private final Context context;
        private final List<Class<? extends DatabaseHolder>> holders = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder addDatabaseHolder(Class<? extends DatabaseHolder> holder) {
            holders.add(holder);
            return this;
        }

        public FlowConfig build() {
            return new FlowConfig(this);
        }
    }
}
