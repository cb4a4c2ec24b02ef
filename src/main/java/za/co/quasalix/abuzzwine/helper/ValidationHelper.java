package za.co.quasalix.abuzzwine.helper;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Lint warns about locale-dependent formats. The patterns here are all numeric and used only for
 * parsing.
 */
@SuppressLint("SimpleDateFormat")
public class ValidationHelper {

    /**
     * Returns a new instance on each call. Each method builds its own SimpleDateFormat, so no
     * formatter is shared between callers.
     */
    public static ValidationHelper getInstance() {
        return new ValidationHelper();
    }
    
    /**
     * Check an ID number starts with a valid date
     * @param idNumber
     * @return true if the ID number is valid
     */
    public boolean isValidId(final String idNumber) {
        
        boolean valid = false;
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
        // Strict, as in isValidDate: month 13 or day 32 is no date of birth.
        sdf.setLenient(false);
            
        if (idNumber.length() == 13) {
            try
            {
                // Try and parse the first 6 digits of the ID...
                sdf.parse(idNumber.substring(0, 6));
                valid = true;
            } catch (ParseException e) {
                
            }
        }
        
        return valid;

    }

    /**
     * Check a date string is actually a valid date
     * @param dateToValidate
     * @return true if date is valid
     */
    public boolean isValidDate(final String dateToValidate) {
        
        boolean valid = false;
        // Strict parsing makes month 13 or day 30 of February a ParseException instead of rolling
        // over into the next month or year.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            
        // set lenient is false
        sdf.setLenient(false);
            
        try
        {
            sdf.parse(dateToValidate);
            valid = true;  
        } catch (ParseException e) {
                
        }
        
        return valid;

    }
    
    /**
     * Only length and prefix are checked: 10 characters starting with "0", or 12 starting with
     * "+27". phoneNumber must not be null.
     */
    public boolean isValidPhoneNumber(final String phoneNumber) {
        
        if (phoneNumber.length() == 10) {
            return phoneNumber.startsWith("0");
        } else if (phoneNumber.length() == 12) {
            return phoneNumber.startsWith("+27");
        } else {
            return false;
        }
    }
    
    /**
     * Returns yyyy-MM-dd, or "" when the input is shorter than 6 characters or its first six do
     * not parse as an int.
     */
    public String getDobFromIdNumber(final String idNumber) {
    	
    	String result = "";
    	
    	if (idNumber.length() >= 6) {
    		String dob = idNumber.substring(0, 6); 
    		try {
    			// Takes the first two digits of (current year - 100). For a current year in the
    			// 2000s this gives "19". "850412" becomes 1985-04-12, while "010203" gives 1901,
    			// more than 100 years back, so the prefix switches to "20" and yields 2001-02-03.
    			String century = Integer.toString(Calendar.getInstance().get(Calendar.YEAR) - 100).substring(0, 2);
    			// Only checks that the date part is numeric
    			Integer.parseInt(dob);
    			int yearOfBirth = Integer.parseInt(century + dob.substring(0, 2));
    			if (Calendar.getInstance().get(Calendar.YEAR) - yearOfBirth > 100) {
    				century = Integer.toString(Calendar.getInstance().get(Calendar.YEAR)).substring(0, 2);
    			}
    			// The month and day are copied without range checks.
    			result = century + dob.substring(0, 2) + "-" + dob.substring(2, 4) + "-" + dob.substring(4, 6);
    		} catch (NumberFormatException e) {
    			
    		}
    	}
    	return result;
    }

}
