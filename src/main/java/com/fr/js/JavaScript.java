package com.fr.js;

import com.fr.stable.ParameterProvider;

import java.io.Serializable;

/**
 * A script run when a hyperlink is clicked, with its parameters.
 */
public interface JavaScript extends Serializable {

    ParameterProvider[] getParameters();
}
