/*
 * Runs SQL script files against a data source taken from a Spring context. runQueries runs the
 * drop script first and then a product-specific script through executeQuery. executeQuery splits
 * each script into statements and runs them with a JdbcTemplate. The context is closed in a
 * finally block after both scripts.
 */
package utilities;

import dao.DBModelInterface;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataLoader {
	public static void main(String[] args) {
		runQueries("db2", "rh5");
	}

	
	
	/**
	 * The bean name is productCode followed by environment, so main's call looks up "db2rh5". The
	 * second script name follows the same pattern, here resources/db2Cases.sql. A missing file is
	 * only logged and the run goes on.
	 */
	private static void runQueries(String productCode, String environment) {
		
		String appContextPath = "applicationContext.xml";
		DBModelInterface srcDB = null;
		BufferedReader br = null;
		ConfigurableApplicationContext context = new ClassPathXmlApplicationContext(appContextPath);
		
		try {
			srcDB = (DBModelInterface) context.getBean(productCode + environment);


			try {
				br = new BufferedReader(new FileReader(GraphConstants.resourcePath + "dropCases.sql"));
			} catch (FileNotFoundException e) {
				
				SystemOut.printStackTrace(e, true);
			}

			executeQuery(br,srcDB);
			
			try {
				br = new BufferedReader(new FileReader(GraphConstants.resourcePath + productCode + "Cases.sql"));
			} catch (FileNotFoundException e) {
				
				SystemOut.printStackTrace(e, true);
			}

			executeQuery(br,srcDB);

		}

		finally {
			context.close();
		}
	}

	/**
	 * Non-blank lines are joined with a single space until one ends with ";". The statement then
	 * runs without that ";". The first DataAccessException or IOException ends the whole file.
	 */
	private static void executeQuery(BufferedReader br, DBModelInterface srcDB) {

		// A null reader means the file could not be opened, so no statement runs and nothing is
		// closed.
		if (br == null)
			return;

		String line = null;
		StringBuffer sb = new StringBuffer();
		
		JdbcTemplate queryRunner = new JdbcTemplate(srcDB.getDataSource());
		
		try {
			while ((line = br.readLine()) != null) {
				if (line.trim().length() > 0) {

					if (sb.length() > 0)
						sb.append(' ');
					sb.append(line);

					// A statement ends only when ";" is the last character of a line, with no
					// trailing spaces. For example, "delete from t" and "where id = 1;" run as
					// "delete from t where id = 1". The skip test below is case-sensitive and
					// looks only at the statement's start.
					if (line.endsWith(";")) {
						// select statements are skipped, only other statements are executed
						if (sb.toString().startsWith("select")) {
							sb.setLength(0);
							continue;
						}

						SystemOut.println(sb.toString());
						
						queryRunner.execute(sb.toString().substring(0,
								sb.toString().length() - 1));
						sb.setLength(0);
					}
				}
			}
		} catch (DataAccessException | IOException e ) {
			SystemOut.printStackTrace(e, true);
		}


		try {
			br.close();
		} catch (IOException e) {
			SystemOut.printStackTrace(e, true);
		}
	}
	
	

}
