-- leading comment
CREATE TABLE a (x INT) WITH ('connector' = 'datagen')|||
CREATE TABLE b (y INT) -- trailing comment
WITH ('connector' = 'print')
|||   
-- nothing but a comment
|||
