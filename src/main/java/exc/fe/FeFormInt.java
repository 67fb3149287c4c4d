/*
 * Access to a form's key, name and status, plus its description row.
 */
package exc.fe;

import exc.com.GRow;

public interface FeFormInt {
  String getFormKey();

  void setFormKey(String paramString);
  
  String getFormName();
  
  void setFormName(String paramString);
  
  String getFormStatus();
  
  void setFormStatus(String paramString);

  GRow getDesc();
}
