-- 2500 rows: more than one block (1000 rows) of in-place masking.
DROP TABLE IF EXISTS shop.people;
CREATE TABLE shop.people (id int PRIMARY KEY, code varchar(20));
INSERT INTO shop.people SELECT i, 'Code-' || lpad(i::text, 6, '0') FROM generate_series(1, 2500) AS i;
