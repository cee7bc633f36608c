/*
 * An IOException subtype that carries only a message.
 */
package com.cybevel.report.activity.entity.base64;

import java.io.IOException;

public class CEFormatException extends IOException {
  public CEFormatException(String s) {
    super(s);
  }
}
