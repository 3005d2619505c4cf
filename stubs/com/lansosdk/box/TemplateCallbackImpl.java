// Stand-in for the video SDK's VLog template callback (not in the tree): hands the parsed template to its module.
package com.lansosdk.box;

import app.overlay.AexMetadata;
import app.overlay.ProjectConsumer;

/**
 * Hands the parsed VLog template to its module.
 */
final class TemplateCallbackImpl implements ProjectConsumer {
    private final LSOVLogModule module;

    TemplateCallbackImpl(LSOVLogModule module) {
        this.module = module;
    }

    @Override
    public void accept(AexMetadata template) {
        LSOVLogModule.loadTemplate(module, template);
    }
}
