/*
 * Shows field F2 only while combo F1 holds code OTH, applying this rule when a row is displayed
 * and again whenever F1 raises message 100.
 */
package exc.tea;

import exc.com.GRow;

class TeaOmniSample extends  TeaOmni {
  
  public void onStart(GRow drExp){
    super.onStart(drExp);
    // Tags F1 so that its changes reach onChange as message 100.
    getField("F1").setMessage(100);
  }
  public void onNew(GRow drExp){
    super.onNew(drExp);
    
  }
  public void onDisplay(GRow drExp){
    super.onDisplay(drExp);
    setF1();
    
  }
  public boolean onCheck(GRow drExp){
    if(!super.onCheck(drExp))return false;
    
    return true;
  }
  
  
  private void setF1(){
    String s = getComboCode("F1");
    getField("F2").setVisible( s.equals("OTH"));
  }
  
  public boolean onChange(int msg, Object object1, Object object2, Object object3) {
    updateData();
    
    switch(msg){
    case 100:
      setF1();
      break;
    }
    
    return super.onChange(msg, object1, object2, object3);
  }
}
