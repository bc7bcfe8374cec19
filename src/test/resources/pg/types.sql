-- Numeric and array columns for archive and restore.
DROP TABLE IF EXISTS shop.measures;
CREATE TABLE shop.measures (id int PRIMARY KEY, amount numeric(20,5), small numeric(5,2), tags int[]);
INSERT INTO shop.measures VALUES
	(1, -123456789012345.12345, -999.99, '{1,2,3}'),
	(2, 999999999999999.99999, 0.01, '{}'),
	(3, 0, NULL, NULL),
	(4, -0.00001, 5.5, '{7,NULL,9}');
