/*
 * An IOException subtype with no message, so it can be caught on its own.
 */
package com.cybevel.report.activity.entity.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException {
}
