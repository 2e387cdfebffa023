package com.tortador.data;

/**
 * The "more" button of a widget group; it opens its target the same way a widget does.
 */
public class InstorzButton extends Widget {
}
